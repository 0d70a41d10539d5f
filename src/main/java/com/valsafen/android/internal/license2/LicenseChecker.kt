package com.valsafen.android.internal.license2

import com.valsafen.android.api.source.SourceDescription
import java.net.URI
import java.net.URISyntaxException
import java.util.regex.Pattern

class LicenseChecker {
    enum class ValidationResult {
        VALID,
        EXPIRED,
        INVALID
    }

    /**
     * Validate the player license. This is an on-device validation of data that was previously
     * fetched from the license server.
     *
     * @param licenseData
     * The license data.
     * @return VALID if the license was valid for Android and not expired, EXPIRED if it expired, INVALID otherwise.
     */
    fun checkPlayerLicense(licenseData: License?): ValidationResult {
        if (licenseData == null) {
            return ValidationResult.INVALID
        }
        if (!licenseData.isValid()) {
            return ValidationResult.INVALID
        }
        if (!supportsAndroid(licenseData.sdks)) {
            return ValidationResult.INVALID
        }
        return if (!isNotExpired(licenseData.expirationDate)) ValidationResult.EXPIRED else ValidationResult.VALID
    }

    /**
     * Validate the player license for the source. This is an on-device validation of data that was
     * previously fetched from the license server.
     *
     * @param license
     * The license to check.
     * @param sourceDescription
     * The source description containing the URL.
     * @return VALID if the sourceDescription was allowed by the license, INVALID if not
     */
    fun checkPlayerLicenseForSource(license: License, sourceDescription: SourceDescription?): ValidationResult {
        if (sourceDescription != null && !license.domainsSource.isNullOrEmpty()) {
            if (license.domainsSource.contains("*")) {
                return ValidationResult.VALID
            }
            for (source in sourceDescription.sources) {
                val src = source.src
                if (checkSourceUrl(license, src) != ValidationResult.VALID) {
                    return ValidationResult.INVALID
                }
            }
        }
        return ValidationResult.VALID
    }

    private fun supportsAndroid(sdks: List<String>?): Boolean {
        return if (sdks == null || sdks.isEmpty()) {
            false
        } else sdks.contains("android") || sdks.contains("androidtv")
    }

    private fun isNotExpired(expirationDate: Long): Boolean {
        return System.currentTimeMillis() <= expirationDate
    }

    private fun checkSourceUrl(license: License, url: String): ValidationResult {
        try {
            val uri = URI(url)
            if (!isWebUri(uri)) {
                // Only web URLs are validated, others are ignored.
                return ValidationResult.VALID
            }
            val hostname = uri.host
            for (pattern in license.domainsSource.orEmpty()) {
                if (matchesHostPattern(hostname, pattern)) {
                    return ValidationResult.VALID
                }
            }
        } catch (e: URISyntaxException) {
            // The source is in some unknown format and validation cannot be performed correctly for
            // this source.
            e.printStackTrace()
            return ValidationResult.VALID
        }
        return ValidationResult.INVALID
    }

    private fun isWebUri(uri: URI?): Boolean {
        return if (uri == null) {
            false
        } else LicenseConstants.WEB_PROTOCOLS.contains(uri.scheme) || isProtocolRelative(uri)
    }

    private fun isProtocolRelative(uri: URI): Boolean {
        return uri.toString().startsWith("//")
    }

    private fun matchesHostPattern(hostname: String?, pattern: String): Boolean {
        val domainPattern = pattern.trim()

        // Nothing matches no hostname...
        if (hostname == null) {
            return false
        }

        // A single wildcard matches everything.
        if ("*" == domainPattern) {
            return true
        }

        // Remove trailing dots.
        val hostnameWithoutDot = Regex("\\.+$").replace(hostname, "")

        // An exact match can be returned directly.
        if (domainPattern == hostnameWithoutDot) {
            return true
        }

        // If the pattern looks like an IP addres, translate it and test as a regular expression.
        val patternMatcher = LicenseConstants.COMPILED_IP_PATTERN.matcher(domainPattern)
        try {
            if (patternMatcher.matches()) {
                val matcherResult = patternMatcher.toMatchResult()
                if (matcherResult.groupCount() == 5) {
                    val prefix = matcherResult.group(2)
                    val octet1 = toIpBlockRegex(matcherResult.group(3))
                    val octet2 = toIpBlockRegex(matcherResult.group(4))
                    val octet3 = toIpBlockRegex(matcherResult.group(5))
                    val ipRegex = "^$prefix\\.$octet1\\.$octet2\\.$octet3$"
                    return Pattern.compile(ipRegex).matcher(hostnameWithoutDot).matches()
                }
            }
        } catch (ignore: IllegalStateException) {
            // Ignoring...
        } catch (ignore: IndexOutOfBoundsException) {
            // Ignoring...
        }

        // No wildcard matching done, but is it a subdomain wildcard?
        return hostnameWithoutDot.endsWith(".$domainPattern")
    }

    private fun toIpBlockRegex(block: String): String {
        return if ("*" == block) "(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)" else block
    }
}
