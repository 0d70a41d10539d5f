/*
 * Android service that passes its start commands to a CachingServiceController created in
 * onCreate. It refuses binding by returning null from onBind.
 */
package com.valsafen.android.internal.cache

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.valsafen.android.internal.caching.CachingServiceController

/**
 * Foreground service that runs caching tasks; the controller does the work.
 */
class CacheService : Service() {
    private lateinit var controller: CachingServiceController

    override fun onCreate() {
        super.onCreate()
        controller = CachingServiceController(this, this)
    }

    /**
     * The controller's answer is the restart mode returned to Android.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int =
        controller.onStartCommand(intent)

    override fun onBind(intent: Intent?): IBinder? = null
}
