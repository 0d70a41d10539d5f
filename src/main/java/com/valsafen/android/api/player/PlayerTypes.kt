/*
 * Enums for player settings and state, plus two single-method callbacks: DoneCallback only signals
 * completion, while RequestCallback hands back a typed result.
 */
package com.valsafen.android.api.player

enum class AspectRatio { FIT, FILL, ASPECT_FILL }

enum class PreloadType { NONE, METADATA, AUTO }

enum class ReadyState { HAVE_NOTHING, HAVE_METADATA, HAVE_CURRENT_DATA, HAVE_FUTURE_DATA, HAVE_ENOUGH_DATA }

enum class RenderingTarget { SURFACE_VIEW, TEXTURE_VIEW }

enum class PresentationMode { INLINE, FULLSCREEN, PICTURE_IN_PICTURE }

fun interface DoneCallback {
    fun handleResult()
}

fun interface RequestCallback<T> {
    fun handleResult(result: T)
}
