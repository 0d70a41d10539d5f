/*
 * Base class for a background task that picks a license. Subclasses implement selectLicense, and
 * doInBackground runs it and keeps any LicenseException. onPostExecute then hands the current
 * callback either that exception or the selected license, which may be null.
 */
package com.valsafen.android.internal.license

import com.valsafen.android.internal.common.TaskRunner
import com.valsafen.android.internal.license2.License
import com.valsafen.android.internal.license2.LicenseException

abstract class SelectLicenseTask(private var callback: Callback?) : TaskRunner.Task2<License?>() {
    interface Callback {
        fun onLicenseSelected(licenseData: License?)
        fun onException(exception: LicenseException)
    }

    private var licenseException: LicenseException? = null

    protected fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    protected fun getCallback(): Callback? {
        return callback
    }

    override fun doInBackground(): License? {
        try {
            return selectLicense()
        } catch (e: LicenseException) {
            // Stored so onPostExecute can choose onException over onLicenseSelected.
            licenseException = e
            return null
        }
    }

    @Throws(LicenseException::class)
    protected abstract fun selectLicense(): License?

    public override fun onPostExecute(result: License?) {
        // With no callback set, the result and any exception are dropped.
        if (callback != null) {
            if (licenseException != null) {
                callback!!.onException(licenseException!!)
            } else {
                callback!!.onLicenseSelected(result)
            }
        }
    }
}
