package com.valsafen.android.internal.common

import com.valsafen.android.internal.util.gson.ValsaFenSerializer

object JsonUtil {
    /**
     * JSON of the value (through ValsaFenSerializer's adapters) with every non-ASCII character
     * written as a \uXXXX escape.
     */
    @JvmStatic
    fun jsonStringifyAscii(value: Any): String {
        val json = ValsaFenSerializer.toJson(value)
        val out = StringBuilder(json.length)
        for (c in json) {
            if (c.code < 0x80) out.append(c) else out.append(String.format("\\u%04x", c.code))
        }
        return out.toString()
    }
}
