/*
 * Connects a PlayerUi view to one player at a time. The init block wires each control callback to
 * player calls, registers an event handler, and sets the first play state. It then starts a loop
 * that refreshes the time every half second until destroy cancels it. Player events switch the
 * play state, refresh the time, toggle controls for ads, or redraw everything through
 * refreshState. updatePlayer moves the handler to a new player.
 */
package be.zaltator.player.ui

import android.content.Context
import android.view.View

import be.zaltator.player.core.Configuration
import be.zaltator.player.core.EventHandler
import be.zaltator.player.core.PlayerWithTextTracks
import be.zaltator.player.core.UiConfiguration
import be.zaltator.player.core.UiController
import be.zaltator.player.core.VrtControllerPlayState
import be.zaltator.player.core.VrtPlayerController
import be.zaltator.player.core.VrtPlayerEvent
import be.zaltator.player.core.VrtPlayerState
import be.zaltator.player.core.VrtVideoPlayerController
import be.zaltator.player.video.VrtVideoPlayer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Builds the player controls (PlayerUi), joins each of their callbacks to the player and keeps
 * them showing the player's state: play state from the player's events, time labels and seek bar
 * every REFRESH_INTERVAL ms. The seek bar counts milliseconds from the start of the seekable range.
 */
class VrtPlayerUiController(
    context: Context,
    private var player: VrtPlayerController,
    private val scope: CoroutineScope,
    private val uiConfiguration: UiConfiguration,
    castButton: PlayerUiCastButton?,
) : UiController {

    private val playerUi = PlayerUi(context, scope)
    override val view: View get() = playerUi

    private var refreshJob: Job? = null

    /**
     * One handler instance is kept so that updatePlayer and destroy remove the same object that
     * was added.
     */
    private val eventHandler = object : EventHandler {
        override fun handle(event: VrtPlayerEvent, configuration: Configuration) = onPlayerEvent(event)
    }

    init {
        castButton?.let { playerUi.initCastButton(it) }
        playerUi.isPipAllowed = uiConfiguration.showPipButton
        playerUi.isFullScreenAllowed = uiConfiguration.allowFullscreen
        playerUi.showVideoTitleInline = uiConfiguration.showVideoTitleInline
        playerUi.showVideoTitleFullscreen = uiConfiguration.showVideoTitleFullscreen
        // Labels start at one click's worth, e.g. seekForward 10.0 gives "+10".
        playerUi.forwardLabel = seekLabel(1, uiConfiguration.seekForward, "+")
        playerUi.backwardLabel = seekLabel(1, uiConfiguration.seekBackward, "-")

        // Callbacks read the player property at click time, so they follow a player swapped in by
        // updatePlayer.
        playerUi.onPlayPauseClick = { player.togglePlayPause() }
        playerUi.onForwardClick = { seekForward() }
        playerUi.onBackwardClick = { seekBackward() }
        // PlayerUi passes true for a double tap on the left half.
        playerUi.onDoubleTap = { isBackward -> if (isBackward) seekBackward() else seekForward() }
        // Restart seeks to 0 for on demand media and to the start of the seekable range for live.
        playerUi.onRestartClick = { player.setCurrentTime(rangeStart()) }
        playerUi.onSubtitlesClick = {
            (player as? PlayerWithTextTracks)?.toggleTextTracks()
            refreshState()
        }
        // Jumps to the live edge, the end of the seekable range.
        playerUi.onLiveIndicatorClick = { player.setCurrentTime(player.seekableRange().end) }
        // Fullscreen and PiP do nothing unless the player is a VrtVideoPlayer.
        playerUi.onFullScreenClick = { (player as? VrtVideoPlayer)?.toggleFullscreen() }
        playerUi.onPipClick = { (player as? VrtVideoPlayer)?.enterPip() }
        playerUi.onMuteUnMuteClick = {
            player.isMuted = !player.isMuted
            playerUi.mutedState = player.isMuted
        }
        // onAdSkipButtonClick stays unset: the SDK's ads offer no skip, and no skip text is ever
        // shown, so the button never appears.
        playerUi.onSeekBarProgressChanged = { _, progress, fromUser ->
            if (fromUser) playerUi.currentTimeLabel = formatTime(rangeStart() + progress / 1000.0)
        }
        // Dragging only updates the label; the seek happens on release. The target is progress ms
        // after the range start, e.g. progress 45000 with start 0 seeks to 45.0 s.
        playerUi.onSeekBarStop = { seekBar -> player.setCurrentTime(rangeStart() + seekBar.progress / 1000.0) }

        player.addEventHandler(eventHandler)
        setPlayState(if (player.isPaused()) VrtControllerPlayState.PAUSED else VrtControllerPlayState.PLAYING)
        refreshState()
        // The loop runs on the given scope and stops when refreshJob or the scope is cancelled.
        refreshJob = scope.launch {
            while (isActive) {
                refreshTime()
                delay(REFRESH_INTERVAL)
            }
        }
        playerUi.fadeInControls(fadeOutAfter = true)
    }

    private fun seekForward() {
        player.seekBy(uiConfiguration.seekForward)
        // The counter's value times the step gives the label, e.g. 3 clicks of 10.0 show "+30".
        playerUi.forwardLabel = seekLabel(playerUi.forwardSeekClickCounter.click(), uiConfiguration.seekForward, "+")
        playerUi.fadeInForwardLabel()
        // Updates the time at once instead of waiting for the next tick.
        refreshTime()
    }

    private fun seekBackward() {
        player.seekBy(-uiConfiguration.seekBackward)
        playerUi.backwardLabel = seekLabel(playerUi.backwardSeekClickCounter.click(), uiConfiguration.seekBackward, "-")
        playerUi.fadeInBackwardLabel()
        refreshTime()
    }

    private fun onPlayerEvent(event: VrtPlayerEvent) {
        // StateUpdated with None, Loaded or Closed leaves the play state unchanged. Events not
        // listed here go through refreshState.
        when (event) {
            is VrtPlayerEvent.StateUpdated -> when (event.state) {
                is VrtPlayerState.Loading, is VrtPlayerState.Buffering -> setPlayState(VrtControllerPlayState.LOADING)
                is VrtPlayerState.Play -> setPlayState(VrtControllerPlayState.PLAYING)
                is VrtPlayerState.Pause, is VrtPlayerState.Ended, VrtPlayerState.Stop -> setPlayState(VrtControllerPlayState.PAUSED)
                else -> Unit
            }
            // A source set while paused is ready to play: the play button replaces the spinner.
            is VrtPlayerEvent.SourceChanged -> if (player.isPaused()) setPlayState(VrtControllerPlayState.PAUSED)
            is VrtPlayerEvent.TimeUpdate -> refreshTime()
            is VrtPlayerEvent.AdBreakStart, is VrtPlayerEvent.AdBreakEnd,
            is VrtPlayerEvent.AdStart, is VrtPlayerEvent.AdEnd -> checkHideControlsForAds()
            else -> refreshState()
        }
    }

    override fun hideAndLock(fade: Boolean) {
        playerUi.hideAndLockControls(fade)
    }

    override fun updatePlayer(player: VrtPlayerController) {
        // Detaching from the old player first stops its events from reaching these controls.
        this.player.removeEventHandler(eventHandler)
        this.player = player
        player.addEventHandler(eventHandler)
        setPlayState(if (player.isPaused()) VrtControllerPlayState.PAUSED else VrtControllerPlayState.PLAYING)
        refreshState()
    }

    override fun refreshState() {
        // Reads the property once, so every line below uses the same player.
        val player = player
        playerUi.isCasting = player.isCast
        playerUi.mutedState = player.isMuted
        playerUi.isLiveStream = player.isLivestream
        playerUi.title = player.configuration?.metaData?.title
        // A background image is shown only while casting, and it is set only when it changes.
        val image = if (player.isCast) player.configuration?.metaData?.image else null
        if (playerUi.backgroundImage != image) playerUi.backgroundImage = image
        (player as? PlayerWithTextTracks)?.let {
            // For players without text tracks, only hasTextTracks is reset to false below.
            playerUi.hasTextTracks = it.hasTextTracks()
            playerUi.hasVisibleTextTracks = it.hasActiveTextTracks()
        } ?: run { playerUi.hasTextTracks = false }
        (player as? VrtVideoPlayerController)?.let {
            // Only video players report fullscreen and PiP; for other players both flags keep
            // their last values.
            playerUi.isFullScreen = it.isFullscreen
            playerUi.isInPip = it.isInPip
        }
        checkHideControlsForAds()
        playerUi.renderState()
        refreshTime()
    }

    override fun checkHideControlsForAds() {
        playerUi.hideControlsForAds = player.isPlayingAd
    }

    override fun setPlayState(state: VrtControllerPlayState) {
        playerUi.playState = state
    }

    override fun destroy() {
        // Cancels the refresh loop so it no longer reads the player.
        refreshJob?.cancel()
        player.removeEventHandler(eventHandler)
        playerUi.cleanUp()
    }

    /**
     * On demand positions count from 0 and live positions from the range start, e.g. range
     * 3600..5400 with current 5000 shows 23:20.
     */
    private fun rangeStart(): Double = if (player.isLivestream) player.seekableRange().start else 0.0

    /**
     * Time labels and seek bar: position and length within the seekable range for a live stream,
     * within the duration otherwise; skipped while the user drags the bar.
     */
    private fun refreshTime() {
        // Skipping while dragging keeps the bar and label where the user holds them.
        if (playerUi.isSeekBarDragging) return
        val start = rangeStart()
        val end = if (player.isLivestream) player.seekableRange().end else player.duration
        val current = player.currentTime()
        // A NaN, infinite, zero or negative length becomes 0, e.g. duration NaN before loading,
        // which empties the duration label.
        val length = (end - start).takeIf { !it.isNaN() && !it.isInfinite() && it > 0 } ?: 0.0
        playerUi.seekBarMax = (length * 1000).toInt()
        playerUi.seekBarProgress = ((current - start) * 1000).toInt()
        // Buffered end in ms past the range start, e.g. buffered to 60.0 with start 0 gives 60000.
        playerUi.seekBarBuffer = ((player.bufferedRange().end - start) * 1000).toInt()
        playerUi.currentTimeLabel = formatTime(current - start)
        playerUi.durationLabel = if (length > 0) formatTime(length) else ""
        // Live within LIVE_EDGE_MARGIN of the end, e.g. with end 5400, current 5395 is live and
        // 5380 is not.
        playerUi.isLive = player.isLivestream && end - current < LIVE_EDGE_MARGIN
    }

    companion object {
        const val REFRESH_INTERVAL = 500L
        /** Seconds from the end of the seekable range still counted as live. */
        const val LIVE_EDGE_MARGIN = 10.0

        /**
         * Clicks times step, truncated to whole seconds, e.g. 3 clicks of 2.5 give "+7".
         */
        private fun seekLabel(clicks: Int, seconds: Double, sign: String) = "$sign${(clicks * seconds).toInt()}"

        /** m:ss, or h:mm:ss from one hour on. */
        fun formatTime(seconds: Double): String {
            // NaN and negative seconds show 0:00, and fractions are dropped, e.g. 3725.9 gives
            // 1:02:05.
            val total = if (seconds.isNaN() || seconds < 0) 0 else seconds.toLong()
            val h = total / 3600
            val m = total % 3600 / 60
            val s = total % 60
            return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
        }
    }
}
