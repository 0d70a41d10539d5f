/*
 * Wires license selection into a player: selection runs as tasks on a TaskRunner, the chosen
 * license lands in a shared LicenseHolder, and the analytics reporter reads that same holder.
 * Failures go through the callback, which reports them and invalidates the player.
 */
package com.valsafen.android.internal.license2

import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.common.TaskRunner
import com.valsafen.android.internal.player.RoutingPlayer
import com.valsafen.android.internal.license.SelectLicenseTask
import com.valsafen.android.internal.report.AnalyticsReporter
import com.valsafen.android.internal.report.ImpressionTracker

class LicenseManager(player: RoutingPlayer, config: ValsaFenConfig) {
    private val analyticsReporter: AnalyticsReporter
    private val analyticsTracker: ImpressionTracker
    private val licenseSelector: LicenseSelector
    private val licenseHolder = LicenseHolder()
    private val taskRunner = TaskRunner()
    /**
     * Success does nothing here because SelectPlayerLicenseTask already stores the license in the
     * holder; errors are reported with an empty message when none exists, and then the player is
     * invalidated.
     */
    private val callback: SelectLicenseTask.Callback = object : SelectLicenseTask.Callback {
        override fun onLicenseSelected(licenseData: License?) {
            // NOOP
        }

        override fun onException(exception: LicenseException) {
            analyticsReporter.reportLicenseError(exception.message ?: "", null)
            player.invalidatePlayer(exception)
        }
    }

    /**
     * analyticsReporter must be built before the tracker, which receives it.
     */
    init {
        licenseSelector = LicenseSelector(config)
        analyticsReporter = AnalyticsReporter(licenseHolder, taskRunner)
        analyticsTracker = ImpressionTracker(player, analyticsReporter)
    }

    fun selectLicense() {
        taskRunner.execute(SelectPlayerLicenseTask(licenseHolder, licenseSelector, callback))
    }

    fun selectSourceLicense(sourceDescription: SourceDescription?) {
        taskRunner.execute(SourceLicenseTask(licenseHolder, licenseSelector, sourceDescription, callback))
    }
}
