package com.valsafen.android.internal.common

import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Base64

/**
 * The SDK's text encodings: http is percent-encoding (UTF-8), the form a value takes in a URL or a
 * form body (licence strings, report bodies); local is Base64 (UTF-8) for values kept as tokens.
 */
object Encoders {
    @JvmField
    val http = HttpEncoder()

    @JvmField
    val local = LocalEncoder()

    class HttpEncoder {
        fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

        /** Throws IllegalArgumentException for a malformed %-sequence. */
        fun decode(value: String): String = URLDecoder.decode(value, "UTF-8")
    }

    class LocalEncoder {
        /** A null value encodes as the empty string. */
        fun encode(value: String?): String = Base64.getEncoder().encodeToString((value ?: "").toByteArray())
    }
}
