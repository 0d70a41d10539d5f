package be.zaltator.player.video.ext

import android.content.Context
import android.content.ContextWrapper

import androidx.lifecycle.LifecycleOwner

import com.valsafen.android.api.player.Player

/**
 * The first context of type T, this one or one behind it, looking through context wrappers.
 */
inline fun <reified T> Context.findContext(): T? =
    generateSequence(this) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<T>().firstOrNull()

/**
 * The lifecycle owner (activity) behind this context, looking through context wrappers.
 */
fun Context.getLifecycleOwnerOrFail(): LifecycleOwner =
    findContext() ?: throw IllegalStateException("No LifecycleOwner behind context $this")

/**
 * A live stream has no end: its duration is infinite.
 */
fun Player.isLivestream(): Boolean = duration.isInfinite()

/**
 * The URLs of the current source, in order; null when no source is set.
 */
fun Player.toPlaylistItems(): List<String>? = source?.sources?.map { it.src }
