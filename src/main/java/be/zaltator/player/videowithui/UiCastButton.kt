package be.zaltator.player.videowithui

import android.view.View

/**
 * The cast button a VrtVideoPlayerWithUi shows: the default route button, or the host's own view.
 */
sealed class UiCastButton {
    object Default : UiCastButton()
    data class Custom(val view: View) : UiCastButton()
}
