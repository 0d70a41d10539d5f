/*
 * Runs player license selection through the SelectLicenseTask base and publishes the result to the
 * shared LicenseHolder.
 */
package com.valsafen.android.internal.license2

import com.valsafen.android.internal.license.SelectLicenseTask

class SelectPlayerLicenseTask(private val licenseHolder: LicenseHolder,
                              private val licenseSelector: LicenseSelector,
                              callback: SelectLicenseTask.Callback?) : SelectLicenseTask(callback) {

    @Throws(LicenseException::class)
    override fun selectLicense(): License {
        val license = licenseSelector.selectPlayerLicense()
        // This is skipped when selection throws, so the holder keeps its previous license.
        licenseHolder.updateLicense(license)
        return license;
    }
}
