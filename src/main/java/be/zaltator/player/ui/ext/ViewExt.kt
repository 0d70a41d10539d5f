package be.zaltator.player.ui.ext

import android.view.View

/**
 * Shows the view and animates it to fully opaque.
 */
fun View.fadeIn(duration: Long) {
    animate().cancel()
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(duration).start()
}

/**
 * Animates the view to alpha 0 (callers read alpha > 0 as visible). A fade asked for by the user
 * also takes the view out of view when it ends; a timed one keeps it VISIBLE, so the next touch
 * can bring it back.
 */
fun View.fadeOut(duration: Long, fromUser: Boolean = false) {
    animate().cancel()
    animate().alpha(0f).setDuration(duration).withEndAction {
        if (fromUser) visibility = View.GONE
    }.start()
}
