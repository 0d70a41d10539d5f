package com.valsafen.android.internal.license2

import java.util.regex.Pattern

object LicenseConstants {
    /** URL schemes whose hosts a licence restricts. */
    @JvmField
    val WEB_PROTOCOLS: Set<String> = setOf("http", "https")

    /**
     * An IPv4 address pattern: group 2 is the first octet, groups 3 to 5 the others, each a number
     * or "*".
     */
    @JvmField
    val COMPILED_IP_PATTERN: Pattern =
        Pattern.compile("^((\\d{1,3})\\.(\\d{1,3}|\\*)\\.(\\d{1,3}|\\*)\\.(\\d{1,3}|\\*))$")
}
