/*
 * Holds one analytics report whose fields are set only through its Builder. serialize registers
 * ReportSerializer for this class the first time any report is serialized, then stringifies
 * through JsonUtil, so the output is the positional array that serializer writes.
 */
package com.valsafen.android.internal.report

import com.valsafen.android.api.source.SourceType
import com.valsafen.android.internal.common.JsonUtil
import com.valsafen.android.internal.util.gson.ValsaFenSerializer

internal class AnalyticsReport private constructor() {
    var events: List<AnalyticsEvent2>? = null
        private set
    var impressionId: String? = null
        private set
    var licenseKey: String? = null
        private set
    var mimeType: String? = null
        private set
    var reportingTime: Long = 0
        private set
    var sessionId: String? = null
        private set
    var version: String? = null
        private set

    fun serialize(): String {
        // The companion flag limits registration to the first call; later calls go straight to
        // stringifying.
        if (!serializerRegistered) {
            ValsaFenSerializer.registerTypeAdapter(
                AnalyticsReport::class.java,
                ReportSerializer(),
                false
            )
            serializerRegistered = true
        }
        return JsonUtil.jsonStringifyAscii(this)
    }

    /**
     * build returns the very instance the setters wrote to, so a setter called after build still
     * changes that report.
     */
    internal class Builder(private val report: AnalyticsReport = AnalyticsReport()) {
        fun build(): AnalyticsReport {
            return report
        }

        fun events(events: List<AnalyticsEvent2>?): Builder {
            report.events = events
            return this
        }

        fun impressionId(impressionId: String?): Builder {
            report.impressionId = impressionId
            return this
        }

        fun licenseKey(licenseKey: String?): Builder {
            report.licenseKey = licenseKey
            return this
        }

        fun mimeType(sourceType: SourceType?): Builder {
            // A null source type, or one whose mimeType is null, is stored as "unknown"; a task
            // for a non-impression event passes null and so reports "unknown".
            report.mimeType = sourceType?.mimeType ?: "unknown"
            return this
        }

        fun mimeType(mimeType: String?): Builder {
            // Same fallback as the SourceType overload: null becomes "unknown".
            report.mimeType = mimeType ?: "unknown"
            return this
        }

        fun reportingTime(reportingTime: Long): Builder {
            report.reportingTime = reportingTime
            return this
        }

        fun sessionId(sessionId: String?): Builder {
            report.sessionId = sessionId
            return this
        }

        fun version(version: String?): Builder {
            report.version = version
            return this
        }
    }

    companion object {
        private var serializerRegistered = false
    }
}
