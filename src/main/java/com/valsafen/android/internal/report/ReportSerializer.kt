/*
 * Gson serializer that writes an AnalyticsReport as a positional array in this order: reporting
 * time, session id, license key, version, impression id and mime type. The array ends with a
 * nested array of each event's own serialize output, which is empty when events is null.
 */
package com.valsafen.android.internal.report

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class ReportSerializer : JsonSerializer<AnalyticsReport> {
    override fun serialize(
        src: AnalyticsReport,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val jsonArray = JsonArray()
        jsonArray.add(src.reportingTime)
        jsonArray.add(src.sessionId)
        jsonArray.add(src.licenseKey)
        jsonArray.add(src.version)
        jsonArray.add(src.impressionId)
        jsonArray.add(src.mimeType)
        val eventsArray = JsonArray()
        if (src.events != null) {
            for (event in src.events!!) {
                eventsArray.add(event.serialize())
            }
        }
        jsonArray.add(eventsArray)
        return jsonArray
    }
}
