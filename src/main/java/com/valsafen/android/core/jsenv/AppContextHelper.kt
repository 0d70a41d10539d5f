package com.valsafen.android.core.jsenv

import android.content.Context
import com.valsafen.android.core.cache.PersistentStorage
import com.valsafen.android.core.player.env.SessionStorage

/**
 * Process-wide holder of the app context and the SDK's storages. ValsaFenGlobal hands it the
 * application context.
 */
class AppContextHelper private constructor() {
    val sessionStorage = SessionStorage()

    var context: Context? = null
        private set

    private var persistentStorage: PersistentStorage? = null

    /** Created on first use, from the context ValsaFenGlobal handed in. */
    @Synchronized
    fun getPersistentStorage(): PersistentStorage = persistentStorage
        ?: PersistentStorage(context ?: throw IllegalStateException("ValsaFenGlobal.getSharedInstance not called"))
            .also { persistentStorage = it }

    companion object {
        private val instance = AppContextHelper()

        @JvmStatic
        fun getSingleTon(): AppContextHelper = instance

        @JvmStatic
        fun init(context: Context) {
            instance.context = context
            instance.persistentStorage = null
        }
    }
}
