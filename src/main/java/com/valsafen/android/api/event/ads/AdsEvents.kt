/*
 * Defines ad events and their types. Each event interface names itself as its type parameter, so a
 * listener added with an AdsEventTypes constant receives that concrete interface.
 */
package com.valsafen.android.api.event.ads

import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.event.Event
import com.valsafen.android.api.event.EventType

interface AdsEvent<E : AdsEvent<E>> : Event<E>
interface AdBeginEvent : AdsEvent<AdBeginEvent> { val ad: Ad? }
interface AdEndEvent : AdsEvent<AdEndEvent> { val ad: Ad? }
interface AdBreakBeginEvent : AdsEvent<AdBreakBeginEvent>
interface AdBreakEndEvent : AdsEvent<AdBreakEndEvent>
/**
 * Both fields are nullable, so an error may arrive without text or without an ad.
 */
interface AdErrorEvent : AdsEvent<AdErrorEvent> {
    val error: String?
    val ad: Ad?
}

/**
 * Each constant is one shared instance, and listeners match on that identity, not on the name
 * string.
 */
object AdsEventTypes {
    @JvmField val AD_BEGIN = EventType<AdBeginEvent>("adbegin")
    @JvmField val AD_END = EventType<AdEndEvent>("adend")
    @JvmField val AD_BREAK_BEGIN = EventType<AdBreakBeginEvent>("adbreakbegin")
    @JvmField val AD_BREAK_END = EventType<AdBreakEndEvent>("adbreakend")
    @JvmField val AD_ERROR = EventType<AdErrorEvent>("aderror")
}
