/*
 * Concrete cache status-change event that reports the shared CACHE_STATE_CHANGE type, along with
 * the date and status given at construction.
 */
package com.valsafen.android.internal.cacheevent

import com.valsafen.android.api.cache.CacheStatus
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.cache.CacheEventTypes
import java.util.Date

/**
 * The supertype is fully qualified because this class shares its name.
 */
class CacheStateChangeEvent(private val date: Date, val status: CacheStatus) :
    com.valsafen.android.api.event.cache.CacheStateChangeEvent {
    override fun getType(): EventType<com.valsafen.android.api.event.cache.CacheStateChangeEvent> =
        CacheEventTypes.CACHE_STATE_CHANGE

    override fun getDate(): Date = date
}
