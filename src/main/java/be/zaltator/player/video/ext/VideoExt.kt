package be.zaltator.player.video.ext

import android.content.Context
import android.content.ContextWrapper

import androidx.lifecycle.LifecycleOwner

import com.valsafen.android.api.player.Player

/**
 * The lifecycle owner (activity) behind this context, looking through context wrappers.
 */
fun Context.getLifecycleOwnerOrFail(): LifecycleOwner {
    var current: Context? = this
    while (current != null) {
        if (current is LifecycleOwner) return current
        current = (current as? ContextWrapper)?.baseContext
    }
    throw IllegalStateException("No LifecycleOwner behind context $this")
}

/**
 * A live stream has no end: its duration is infinite.
 */
fun Player.isLivestream(): Boolean = duration.isInfinite()

/**
 * The URLs of the current source, in order; null when no source is set.
 */
fun Player.toPlaylistItems(): List<String>? = source?.sources?.map { it.src }
