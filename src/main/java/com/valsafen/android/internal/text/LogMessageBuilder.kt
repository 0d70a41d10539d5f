/*
 * Chains appends onto a StringBuilder seeded by create, and toString returns the text built so
 * far.
 */
package com.valsafen.android.internal.text

/**
 * Builds a log line piece by piece.
 */
class LogMessageBuilder private constructor(start: String) {
    private val builder = StringBuilder(start)

    /**
     * A null value appends as the text "null".
     */
    fun append(value: Any?): LogMessageBuilder {
        builder.append(value)
        return this
    }

    override fun toString(): String = builder.toString()

    companion object {
        @JvmStatic
        fun create(start: String): LogMessageBuilder = LogMessageBuilder(start)
    }
}
