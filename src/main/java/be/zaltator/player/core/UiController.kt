/*
 * Controls overlaying a player. updatePlayer moves them to another player, and destroy tears them
 * down.
 */
package be.zaltator.player.core

import android.view.View

/** The controls shown over a player. */
interface UiController {
    val view: View
    fun hideAndLock(fade: Boolean)
    fun updatePlayer(player: VrtPlayerController)
    fun refreshState()
    fun checkHideControlsForAds()
    fun setPlayState(state: VrtControllerPlayState)
    fun destroy()
}
