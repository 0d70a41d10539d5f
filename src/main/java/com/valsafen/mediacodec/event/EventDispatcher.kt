package com.valsafen.mediacodec.event

/**
 * Where the media codec pipeline sends its events.
 */
fun interface EventDispatcher {
    fun dispatchEvent(event: Any)
}
