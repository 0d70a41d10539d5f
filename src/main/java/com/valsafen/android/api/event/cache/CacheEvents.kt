/*
 * Defines the one cache event, a status change, and the single EventType instance it is reported
 * under.
 */
package com.valsafen.android.api.event.cache

import com.valsafen.android.api.event.Event
import com.valsafen.android.api.event.EventType

interface CacheEvent<E : CacheEvent<E>> : Event<E>
interface CacheStateChangeEvent : CacheEvent<CacheStateChangeEvent>

object CacheEventTypes {
    @JvmField val CACHE_STATE_CHANGE = EventType<CacheStateChangeEvent>("statechange")
}
