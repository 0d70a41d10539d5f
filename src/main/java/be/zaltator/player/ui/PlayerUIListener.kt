/*
 * Declares nullable callback slots for every player control gesture, including seek bar progress
 * and stop events, so a holder can assign or clear each handler on its own.
 */
package be.zaltator.player.ui

import android.widget.SeekBar

internal interface PlayerUIListener {
    var onPlayPauseClick: (() -> Unit)?
    var onForwardClick: (() -> Unit)?
    var onDoubleTap: ((isBackward: Boolean) -> Unit)?
    var onBackwardClick: (() -> Unit)?
    var onRestartClick: (() -> Unit)?
    var onLiveIndicatorClick: (() -> Unit)?
    var onSubtitlesClick: (() -> Unit)?
    var onPipClick: (() -> Unit)?
    var onFullScreenClick: (() -> Unit)?
    var onMuteUnMuteClick: (() -> Unit)?
    var onAdSkipButtonClick: (() -> Unit)?
    var onSeekBarProgressChanged: ((SeekBar, Int, Boolean) -> Unit)?
    var onSeekBarStop: ((SeekBar) -> Unit)?
}
