package com.valsafen.android.internal.report

import com.valsafen.android.api.source.SourceType
import com.valsafen.android.internal.analytics.AnalyticsReporterTask
import com.valsafen.android.internal.common.TaskRunner
import com.valsafen.android.internal.license2.LicenseHolder
import java.util.UUID

/**
 * The class is responsible for reporting events / impressions / errors to the analytics server.
 */
internal class AnalyticsReporter @JvmOverloads constructor(
    private val licenseHolder: LicenseHolder,
    private val taskRunner: TaskRunner,
    private val reporterAPI: ReporterApi = ReporterApi()
) {

    /**
     * Replaced on every new impression. Events dispatched afterwards carry this id until the next
     * impression.
     */
    var impressionId: String? = null
        private set
    /**
     * Counter per impression: reset to 0 together with a new id, and incremented on every
     * dispatch.
     */
    var sequenceNumber: Int = 0
        private set

    private fun hasImpressionId(): Boolean {
        return impressionId != null
    }

    private fun resetImpression() {
        impressionId = UUID.randomUUID().toString()
        sequenceNumber = 0
    }

    /**
     * Report error
     *
     * @param error The error message.
     * @param currentTime The player's playback time when the error occured.
     * @param callback Callback implementation to be notified when the operation finishes.
     */
    fun reportError(error: String, currentTime: Long, callback: AnalyticsReporterTask.Callback?) {
        dispatch(PlayerErrorEvent(error, currentTime), callback)
    }

    /**
     * Report license error
     *
     * @param error The error message.
     * @param callback Callback implementation to be notified when the operation finishes.
     */
    fun reportLicenseError(error: String, callback: AnalyticsReporterTask.Callback?) {
        dispatch(LicenseErrorEvent(error), callback)
    }

    /**
     * Report a 'new impression'.
     *
     * @param source The source url.
     * @param sourceType The source type.
     * @param callback Callback implementation to be notified when the operation finishes.
     */
    fun reportNewImpression(source: String, sourceType: SourceType?, callback: AnalyticsReporterTask.Callback?) {
        // Sent only when a license is loaded and allows impressions. Otherwise the callback is
        // never invoked.
        val license = licenseHolder.license()
        if (license != null && license.sendImpressions) {
            dispatch(ImpressionEvent(source, sourceType), callback)
        }
    }

    private fun dispatch(event: AnalyticsEvent2, callback: AnalyticsReporterTask.Callback?) {
        // A new impression always starts a fresh id and sequence. An error reported before any
        // impression also gets an id, so every report has one.
        if (event.eventType === AnalyticsEventType.NEW_IMPRESSION || !hasImpressionId()) {
            resetImpression()
        }
        // Post-increment: the first event of an impression gets 0, the next 1, and so on.
        event.sequenceNumber = sequenceNumber++.toLong()
        taskRunner.execute(
            AnalyticsReporterTask(
                reporterAPI,
                event,
                impressionId,
                licenseHolder,
                callback
            )
        )
    }
}
