/*
 * Holds one mutable license reference, null until updateLicense stores a selected one.
 */
package com.valsafen.android.internal.license2

class LicenseHolder(private var license: License? = null) {
    fun updateLicense(license: License?) {
        this.license = license
    }

    fun license(): License? {
        return this.license
    }
}
