/*
 * Invalid-license event holding an error message; it serializes to sequence number, type id, event
 * time and the message.
 */
package com.valsafen.android.internal.report

import com.google.gson.JsonArray
import com.google.gson.JsonElement

internal class LicenseErrorEvent(
    private val error: String,
    eventTime: Long = System.currentTimeMillis(),
    sequenceNumber: Long = 0
) : AnalyticsEvent2(AnalyticsEventType.VALSAFEN_INVALID_LICENSE, eventTime, sequenceNumber) {
    override fun serialize(): JsonElement {
        val jsonArray = JsonArray()
        jsonArray.add(sequenceNumber)
        jsonArray.add(eventType.id)
        jsonArray.add(eventTime)
        jsonArray.add(error)
        return jsonArray
    }
}
