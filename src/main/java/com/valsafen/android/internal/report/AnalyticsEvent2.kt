package com.valsafen.android.internal.report

import com.google.gson.JsonElement

/**
 * sequenceNumber is mutable so AnalyticsReporter.dispatch can assign it after the event is
 * constructed.
 */
internal abstract class AnalyticsEvent2(
    val eventType: EventType2,
    val eventTime: Long = System.currentTimeMillis(),
    var sequenceNumber: Long = 0
) {
    fun isImmediateEvent(): Boolean {
        return eventType === EventType2.NEW_IMPRESSION || eventType === EventType2.VALSAFEN_INVALID_LICENSE
    }

    abstract fun serialize(): JsonElement
}
