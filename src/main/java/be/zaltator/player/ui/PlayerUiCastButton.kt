/*
 * Picks the cast control: a library MediaRouteButton set up by a callback, or any custom view.
 */
package be.zaltator.player.ui

import android.view.View

import androidx.mediarouter.app.MediaRouteButton

sealed class PlayerUiCastButton {
    data class Default(val setup: (MediaRouteButton) -> Unit) : PlayerUiCastButton()
    data class Custom(val view: View) : PlayerUiCastButton()
}
