package com.valsafen.android.internal.common

import android.util.Log

/**
 * The SDK's internal log, on Android's log.
 */
object InternalLog {
    @JvmStatic
    fun logVerbose(tag: String, message: String) {
        Log.v(tag, message)
    }

    @JvmStatic
    fun logError(tag: String, message: String) {
        Log.e(tag, message)
    }
}
