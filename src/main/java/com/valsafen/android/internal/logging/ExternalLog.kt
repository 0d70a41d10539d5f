package com.valsafen.android.internal.logging

import android.util.Log

/**
 * Log lines meant for the app developer, on Android's log.
 */
object ExternalLog {
    @JvmStatic
    fun logInfo(tag: String, message: String) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun logVerbose(tag: String, message: String) {
        Log.v(tag, message)
    }
}
