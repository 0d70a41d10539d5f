package com.valsafen.android.internal.common

import android.os.Handler
import android.os.Looper

object MainThreadUtil {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Runs the runnable now when called on the main thread, else posts it there.
     */
    @JvmStatic
    fun runOrPostToMainThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }
}
