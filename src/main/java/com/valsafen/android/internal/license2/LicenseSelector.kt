package com.valsafen.android.internal.license2

import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.core.jsenv.AppContextHelper

class LicenseSelector(private val playerConfig: ValsaFenConfig,
                      private val licenseChecker: LicenseChecker,
                      private val licenseSource: LicenseSource) {

    constructor(playerConfig: ValsaFenConfig) : this(
            playerConfig,
            LicenseChecker(),
            LicenseSource(AppContextHelper.getSingleTon().sessionStorage)
    )

    @Throws(LicenseException::class)
    fun selectPlayerLicense(): License {
        var licenseUrl = playerConfig.licenseUrl
        val obfuscatedLicense = playerConfig.license
        val config = if (obfuscatedLicense.isNullOrEmpty()) {
            if (licenseUrl.isNullOrEmpty()) {
                // return the default license
                return License.createDefaultLicense()
            } else {
                // there is a licenseServerUrl so we can fetch a new license from the server
                null
            }
        } else {
            // Note that the configLicense expiration of configLicense MUST be taken into account as well.
            val configLicense: License = License.createFromEncoded(obfuscatedLicense)
            if (licenseUrl.isNullOrEmpty()) {
                // When no license url is set, the default license url for this key is used.
                licenseUrl = DEFAULT_LICENSE_URL + configLicense.key
            }
            configLicense
        }
        val cachedLicense = licenseSource.getCachedLicense()
        var stateOfConfig = LicenseChecker.ValidationResult.INVALID
        if (config != null) {
            // try to use the configured license
            stateOfConfig = licenseChecker.checkPlayerLicense(config)
            if (stateOfConfig == LicenseChecker.ValidationResult.VALID) {
                if (config.isAboutToExpire() && (cachedLicense == null || cachedLicense.isAboutToExpire())) {
                    val newLicense = renewLicenseAndCache(licenseUrl)
                    if (newLicense != null) {
                        return newLicense
                    }
                }
                return config
            }
        }
        if (cachedLicense != null) {
            // try to use the cached license
            if (licenseChecker.checkPlayerLicense(cachedLicense) == LicenseChecker.ValidationResult.VALID) {
                if (cachedLicense.isAboutToExpire()) {
                    val newLicense = renewLicenseAndCache(licenseUrl)
                    if (newLicense != null) {
                        return newLicense
                    }
                }
                return cachedLicense
            } else {
                // clear the cache.
                licenseSource.clearCachedLicense()
            }
        }

        // Fetch a new player license from the server
        val encodedLicense = licenseSource.getLicenseFromServer(licenseUrl)
        var stateOfNewLicense = LicenseChecker.ValidationResult.INVALID
        if (encodedLicense != null) {
            val newLicense: License = License.createFromEncoded(encodedLicense)
            stateOfNewLicense = licenseChecker.checkPlayerLicense(newLicense)
            if (stateOfNewLicense == LicenseChecker.ValidationResult.VALID) {
                licenseSource.cacheLicense(encodedLicense)
                return newLicense
            }
        } else if (config != null && stateOfConfig == LicenseChecker.ValidationResult.EXPIRED && licenseUrl == DEFAULT_LICENSE_URL + config.key) {
            return config.convertToDummyLicense()
        }
        if ((encodedLicense == null && stateOfConfig == LicenseChecker.ValidationResult.EXPIRED) || (encodedLicense != null && stateOfNewLicense == LicenseChecker.ValidationResult.EXPIRED)) {
            throw LicenseException.buildFromErrorCode(ErrorCode.LICENSE_EXPIRED, config)
        }
        throw LicenseException.buildFromErrorCode(ErrorCode.LICENSE_ERROR, config)
    }

    @Throws(LicenseException::class)
    fun selectSourceLicense(candidateLicense: License?, sourceDescription: SourceDescription?): License {
        if (candidateLicense == null) {
            throw LicenseException.buildFromErrorCode(ErrorCode.LICENSE_ERROR, null)
        }
        if (sourceDescription == null) {
            // If there is no source, then there is no need to check the source dependent source.
            return candidateLicense
        }
        var newLicense = candidateLicense
        if (newLicense.isAboutToExpire()) {
            val licenseUrl = playerConfig.licenseUrl
            val renewedLicense = renewLicenseAndCache(if (licenseUrl.isNullOrEmpty()) (DEFAULT_LICENSE_URL + newLicense.key) else licenseUrl)
            if (renewedLicense != null) {
                newLicense = renewedLicense
            }
        }
        val playerLicenseState = licenseChecker.checkPlayerLicense(newLicense)
        if (playerLicenseState == LicenseChecker.ValidationResult.INVALID) {
            // The license exists but it is invalid. An exception needs to be thrown.
            throw LicenseException.buildFromErrorCode(ErrorCode.LICENSE_ERROR, newLicense)
        } else if (playerLicenseState == LicenseChecker.ValidationResult.EXPIRED) {
            // The license exists exist but it expired. An exception needs to be thrown.
            throw LicenseException.buildFromErrorCode(ErrorCode.LICENSE_EXPIRED, newLicense)
        }
        val sourceState = licenseChecker.checkPlayerLicenseForSource(newLicense, sourceDescription)
        if (sourceState == LicenseChecker.ValidationResult.INVALID) {
            // The license didn't allow this source.
            throw LicenseException.buildFromErrorCode(ErrorCode.LICENSE_INVALID_SOURCE, newLicense)
        }
        return newLicense
    }

    private fun renewLicenseAndCache(url: String?): License? {
        val newLicense = licenseSource.tryRenewLicense(url)
        if (newLicense != null && licenseChecker.checkPlayerLicense(newLicense) == LicenseChecker.ValidationResult.VALID) {
            licenseSource.cacheLicense(newLicense.encode())
            return newLicense
        } else {
            licenseSource.clearCachedLicense()
            return null
        }
    }

    companion object {
        const val DEFAULT_LICENSE_URL = "https://validate.vendor.example/1/"

    }
}
