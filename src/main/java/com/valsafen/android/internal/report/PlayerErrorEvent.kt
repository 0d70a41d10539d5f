/*
 * Player error event holding the message and the caller's playback time; its five-element array
 * places the playback time before the message.
 */
package com.valsafen.android.internal.report

import com.google.gson.JsonArray
import com.google.gson.JsonElement

internal class PlayerErrorEvent(
    private val error: String,
    private val currentTime: Long,
    eventTime: Long = System.currentTimeMillis(),
    sequenceNumber: Long = 0
) : AnalyticsEvent2(AnalyticsEventType.VALSAFEN_ERROR, eventTime, sequenceNumber) {
    override fun serialize(): JsonElement {
        val jsonArray = JsonArray()
        jsonArray.add(sequenceNumber)
        jsonArray.add(eventType.id)
        jsonArray.add(eventTime)
        jsonArray.add(currentTime)
        jsonArray.add(error)
        return jsonArray
    }
}
