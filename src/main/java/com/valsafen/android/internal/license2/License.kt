/*
 * Models a player license that Gson reads from an encoded JSON payload, plus factories for
 * built-in default and dummy licenses. createFromEncoded decodes with the http encoder, parses,
 * and rejects licenses failing isValid, while encode runs the reverse path through ASCII JSON and
 * the same encoder. isAboutToExpire uses a three-day lead shifted by a random offset fixed once
 * per process.
 */
package com.valsafen.android.internal.license2

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.internal.common.Encoders
import com.valsafen.android.internal.common.JsonUtil
import java.util.Objects
import java.util.Random

/**
 * The serialized names match the JSON keys read by createFromEncoded and written by encode.
 */
class License(
    /**
     * The license key.
     */
    @SerializedName("key")
    val key: String?,

    /**
     * The domains for the source URLs (optional, so might be null when not present).
     */
    @SerializedName("domains_source")
    val domainsSource: List<String>?,

    /**
     * The expiration date.
     */
    @SerializedName("expiration_date")
    val expirationDate: Long,

    /**
     * The generation date.
     */
    @SerializedName("generation_date")
    val generationDate: Long,

    /**
     * The customer id (optional, so might not be present and could then be null).
     */
    @SerializedName("customer_id")
    val customerId: String?,

    /**
     * The sdks connected to the current license
     */
    @SerializedName("sdks")
    val sdks: List<String>,

    /**
     * An indication if the customer send impressions for the current license.
     */
    @SerializedName("send_impression")
    val sendImpressions: Boolean,

    /**
     * The list of features for the current license.
     */
    @SerializedName("features")
    val features: List<String>
) {

    /**
     * The domains for the page URLs (optional, so might be null when not present).
     */
    @SerializedName("domains_page")
    val domainsPage: List<String> = listOf("localhost")

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        other as License
        // Compares every constructor field but leaves out domainsPage, as hashCode does, so
        // licenses that differ only there are equal.
        return (expirationDate == other.expirationDate
                && generationDate == other.generationDate
                && sendImpressions == other.sendImpressions
                && key == other.key && domainsSource == other.domainsSource
                && customerId == other.customerId
                && sdks == other.sdks
                && features == other.features)
    }

    override fun hashCode(): Int {
        return Objects.hash(key,
                domainsSource,
                expirationDate,
                generationDate,
                customerId,
                sendImpressions,
                sdks,
                features
        )
    }

    /**
     * Copies this license with expiration set to Long.MAX_VALUE and generation set to now, so the
     * expiry check in LicenseChecker passes for it; domainsPage falls back to its default in the
     * class body.
     */
    fun convertToDummyLicense(): License {
        return License(
                key,
                domainsSource,
                Long.MAX_VALUE,
                System.currentTimeMillis(),
                customerId,
                sdks,
                sendImpressions,
                features
        )
    }

    /**
     * Produces the string form that createFromEncoded accepts and that LicenseSource caches.
     */
    fun encode(): String {
        return Encoders.http.encode(JsonUtil.jsonStringifyAscii(this))
    }

    fun encodeKey(): String {
        return Encoders.local.encode(key)
    }

    /**
     * True once now plus three days plus the offset reaches the expiration: an expiration two days
     * away gives true, and one four days away gives false, since the offset stays within about two
     * hours.
     */
    fun isAboutToExpire(): Boolean {
        return (System.currentTimeMillis() + EXPIRATION_TIME_IN_MILLIS + IS_ABOUT_TO_EXPIRE_RANGE
                >= expirationDate)
    }

    /**
     * customerId may be empty but not null, so the built-in licenses with "" still pass.
     */
    fun isValid(): Boolean {
        return !key.isNullOrEmpty() && customerId != null
    }

    companion object {
        // ~ 3 days
        private const val EXPIRATION_TIME_IN_MILLIS = 259200000L

        // ~ 2 hours
        private const val EXPIRATION_TIME_RANGE = 7200000L
        /**
         * A random offset of about -2h to +2h: nextDouble 0.5 gives 0.5*14399999-7200000 = -0.5,
         * which truncates to 0. It is computed once, when the companion object loads.
         */
        private val IS_ABOUT_TO_EXPIRE_RANGE =
            (Random().nextDouble() * (EXPIRATION_TIME_RANGE * 2 - 1) - EXPIRATION_TIME_RANGE.toDouble()).toLong()

        /**
         * LicenseSelector returns this when neither a license nor a license URL is configured, and
         * its Long.MAX_VALUE expiration never passes.
         */
        fun createDefaultLicense(): License {
            return License(
                    "android-default",
                    listOf("vendor.example"),
                    Long.MAX_VALUE,
                    System.currentTimeMillis(),
                    "",
                    listOf("android", "androidtv"),
                    false,
                    listOf("")
            )
        }

        /**
         * The "*" source domain makes checkPlayerLicenseForSource accept any source.
         */
        fun createDummyLicense(): License {
            return License(
                    "android-dummy",
                    listOf("*"),
                    Long.MAX_VALUE,
                    System.currentTimeMillis(),
                    "",
                    listOf("android", "androidtv"),
                    false,
                    listOf("")
            )
        }

        @Throws(LicenseException::class)
        fun createFromEncoded(encoded: String): License {
            val payload = Encoders.http.decode(encoded)
            // A payload that fails isValid throws LICENSE_ERROR with the parsed license attached,
            // while malformed JSON throws DECODE_ERROR with no license.
            return try {
                val gson = Gson()
                val license = gson.fromJson(payload, License::class.java)
                if (!license.isValid()) {
                    throw LicenseException.buildFromErrorCode(ErrorCode.LICENSE_ERROR, license)
                } else {
                    license
                }
            } catch (e: JsonSyntaxException) {
                throw LicenseException(ErrorCode.LICENSE_ERROR, LicenseException.DECODE_ERROR, null)
            }
        }
    }
}
