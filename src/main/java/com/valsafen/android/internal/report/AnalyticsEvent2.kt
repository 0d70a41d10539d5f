/*
 * Base for analytics events, holding the type, creation time and a sequence number assigned later;
 * subclasses define their own JSON form.
 */
package com.valsafen.android.internal.report

import com.google.gson.JsonElement

internal abstract class AnalyticsEvent2(
    val eventType: AnalyticsEventType,
    val eventTime: Long = System.currentTimeMillis(),
    var sequenceNumber: Long = 0
) {
    fun isImmediateEvent(): Boolean {
        return eventType === AnalyticsEventType.NEW_IMPRESSION || eventType === AnalyticsEventType.VALSAFEN_INVALID_LICENSE
    }

    abstract fun serialize(): JsonElement
}
