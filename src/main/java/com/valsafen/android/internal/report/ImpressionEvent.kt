/*
 * Impression event carrying the source string and type. It serializes to four elements: sequence
 * number, type id, event time and source. sourceType is not serialized and is read instead for the
 * report's mimeType.
 */
package com.valsafen.android.internal.report

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.valsafen.android.api.source.SourceType

internal class ImpressionEvent(
    private val source: String,
    val sourceType: SourceType?,
    eventTime: Long = System.currentTimeMillis(),
    sequenceNumber: Long = 0
) : AnalyticsEvent2(AnalyticsEventType.NEW_IMPRESSION, eventTime, sequenceNumber) {

    public override fun serialize(): JsonElement {
        val jsonArray = JsonArray()
        jsonArray.add(sequenceNumber)
        jsonArray.add(eventType.id)
        jsonArray.add(eventTime)
        jsonArray.add(source)
        return jsonArray
    }
}
