/*
 * Picks a license for a source by passing the holder's current license and the nullable source
 * description to the selector, then writes the pick back into the holder.
 */
package com.valsafen.android.internal.license2

import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.license.SelectLicenseTask

class SourceLicenseTask(private val licenseHolder: LicenseHolder,
                        private val licenseSelector: LicenseSelector,
                        private val sourceDescription: SourceDescription?,
                        callback: SelectLicenseTask.Callback?) : SelectLicenseTask(callback) {

    @Throws(LicenseException::class)
    override fun selectLicense(): License {
        val selectedLicense = licenseSelector.selectSourceLicense(licenseHolder.license(), sourceDescription)
        // Runs only after selection succeeds, so a thrown LicenseException leaves the holder's
        // license unchanged.
        licenseHolder.updateLicense(selectedLicense)
        return selectedLicense
    }

}
