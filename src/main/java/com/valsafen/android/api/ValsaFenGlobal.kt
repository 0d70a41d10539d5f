/*
 * Keeps one shared instance for each application context. getSharedInstance reuses the stored
 * instance when the caller's application context is the same object. Otherwise it builds a new
 * instance and hands that context to AppContextHelper, which builds the core storage from it.
 */
package com.valsafen.android.api

import android.content.Context
import com.valsafen.android.api.cache.Cache
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.internal.caching.CacheImpl

/**
 * Process-wide SDK state: the application context and the offline cache.
 */
class ValsaFenGlobal private constructor(private val context: Context) {
    /**
     * Built on first read, from the application context.
     */
    val cache: Cache? by lazy { CacheImpl(context) }

    companion object {
        private var instance: ValsaFenGlobal? = null

        @JvmStatic
        @Synchronized
        fun getSharedInstance(context: Context): ValsaFenGlobal {
            val appContext = context.applicationContext
            // Compares contexts by identity, so a different context object replaces the instance.
            return instance?.takeIf { it.context === appContext } ?: ValsaFenGlobal(appContext).also {
                // Also clears AppContextHelper's storage so it is rebuilt from this context.
                AppContextHelper.init(it.context)
                instance = it
            }
        }
    }
}
