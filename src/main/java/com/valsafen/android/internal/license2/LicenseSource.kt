/*
 * Keeps the encoded license string in session storage and fetches encoded licenses over HTTP.
 * Reads decode through License.createFromEncoded and turn any LicenseException into null, so
 * callers see null for missing, undecodable or invalid data. Checks beyond isValid, such as
 * expiry, are left to the caller.
 */
package com.valsafen.android.internal.license2

import com.valsafen.android.core.player.env.SessionStorage
import com.valsafen.android.internal.network.HttpConnection
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL

class LicenseSource(private val licenseCache: SessionStorage) {

    /**
     * A null value clears the entry instead of storing null.
     */
    fun cacheLicense(obfuscatedLicense: String?) {
        if (obfuscatedLicense == null) {
            clearCachedLicense()
        } else {
            licenseCache.setProperty("ValsaFen.license", obfuscatedLicense)
        }
    }

    fun clearCachedLicense() {
        licenseCache.clearProperty("ValsaFen.license")
    }

    fun getCachedLicense(): License? {
        val obfuscatedCachedLicense = licenseCache.getProperty("ValsaFen.license")
        if (obfuscatedCachedLicense.isNullOrEmpty()) {
            return null
        }
        return try {
            License.createFromEncoded(obfuscatedCachedLicense)
        } catch (e: LicenseException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Returns the raw response body decoded with the platform default charset, or null when the
     * URL is malformed or the request fails with an IOException.
     */
    fun getLicenseFromServer(url: String?): String? {
        try {
            val httpHeaders: MutableMap<String, String> = HashMap()
            httpHeaders["Accept"] = "text"
            val httpConnection = HttpConnection("GET", URL(url), httpHeaders)
            httpConnection.open()
            val outputStream = ByteArrayOutputStream()
            httpConnection.receive(outputStream)
            return outputStream.toString()
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            // Ignore it...
        }
        return null
    }

    /**
     * An empty response and an undecodable or invalid license both give null, and the cached
     * license is left untouched.
     */
    fun tryRenewLicense(url: String?): License? {
        return try {
            val newEncodedLicense = getLicenseFromServer(url)
            if (newEncodedLicense.isNullOrEmpty()) {
                null
                // something went wrong on the server side, keep old license
            } else {
                License.createFromEncoded(newEncodedLicense)
            }
        } catch (e: LicenseException) {
            null
            // something went wrong on the server side, keep old license
        }
    }
}
