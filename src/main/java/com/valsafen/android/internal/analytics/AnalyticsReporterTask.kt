/*
 * Sends one analytics event as a background task. doInBackground reads the license under the
 * holder's lock, builds a report around the single event, encodes it and posts it. onPostExecute
 * then tells the optional callback how it went. The exception field carries a network failure from
 * doInBackground to onPostExecute, so both must run in that order on the same instance. With no
 * license held, nothing is sent and the callback gets onReportSent(null). When both endpoints
 * fail, the built report is still returned and passed to onException.
 */
package com.valsafen.android.internal.analytics

import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.internal.common.Encoders
import com.valsafen.android.internal.common.TaskRunner
import com.valsafen.android.internal.license2.License
import com.valsafen.android.internal.license2.LicenseHolder
import com.valsafen.android.internal.report.AnalyticsEvent2
import com.valsafen.android.internal.report.AnalyticsEventType
import com.valsafen.android.internal.report.AnalyticsReport
import com.valsafen.android.internal.report.ImpressionEvent
import com.valsafen.android.internal.report.ReporterApi

/**
 * A task responsible to report events and creates [AnalyticsReport] objects.
 */
internal class AnalyticsReporterTask(
    private val reporterAPI: ReporterApi,
    event: AnalyticsEvent2,
    private val impressionId: String?,
    private val licenseHolder: LicenseHolder,
    private val callback: Callback?
) : TaskRunner.Task2<AnalyticsReport?>() {
    private var exception: ValsaFenException? = null
    /**
     * Each task reports exactly one event, wrapped in a one-element list for the report builder.
     */
    private val events: List<AnalyticsEvent2> = listOf(event)
    private var sourceType: SourceType? = null

    init {
        // Only impression events supply a source type, and the cast assumes every NEW_IMPRESSION
        // event is an ImpressionEvent; other events leave sourceType null, which the builder
        // records as "unknown".
        if (event.eventType == AnalyticsEventType.NEW_IMPRESSION) {
            sourceType = (event as ImpressionEvent).sourceType
        }
    }

    interface Callback {
        fun onReportSent(report: AnalyticsReport?)
        fun onException(exception: ValsaFenException, report: AnalyticsReport?)
    }

    override fun doInBackground(): AnalyticsReport? {
        val license: License?
        synchronized(licenseHolder) {
            license = licenseHolder.license()
        }

        // A missing license skips building and sending entirely, so no network call is made.
        return if (license == null) null else buildReport(license)
    }

    override fun onPostExecute(result: AnalyticsReport?) {
        if (callback != null) {
            // A non-null exception means both sends returned false; the report is passed along so
            // the callback can see what failed to go out.
            if (exception != null) {
                callback.onException(exception!!, result)
            } else {
                callback.onReportSent(result)
            }
        }
    }

    private fun buildReport(license: License): AnalyticsReport {
        val report = AnalyticsReport.Builder()
            .reportingTime(System.currentTimeMillis())
            .sessionId(reporterAPI.sessionId)
            .licenseKey(license.encodeKey())
            .version("5.10.0")
            .impressionId(impressionId)
            .mimeType(sourceType)
            .events(events)
            .build()

        // The report is turned into a JSON string and encoded once, and the same encoded data is
        // reused for the fallback attempt.
        val data = Encoders.http.encode(report.serialize())

        // try the primary endpoint first
        var resultOk = reporterAPI.sendReport(data, ANALYTICS_URI)

        // if that failed, fall back to the cloudfront endpoint
        if (!resultOk)
            // The fallback endpoint is tried only when the primary send returns false, so at most
            // two requests go out per report.
            resultOk = reporterAPI.sendReport(data, ANALYTICS_CLOUDFRONT_URI)

        if (!resultOk) {
            exception = ValsaFenException(ErrorCode.NETWORK_ERROR, "Failed to send analytics report")
        }

        // The report is returned whether or not sending succeeded; failure is signalled only
        // through the exception field.
        return report
    }

    companion object {
        const val ANALYTICS_CLOUDFRONT_URI = "https://licensing.vendor.example/t"
        const val ANALYTICS_URI = "https://license.vendor.example"
    }
}
