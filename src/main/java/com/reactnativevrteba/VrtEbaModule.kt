/*
 * Exposes one JS-callable method under the module name VrtEba. init reads the config map, builds
 * an Eba with the application context, and passes it on only when the Application implements
 * EbaApplication. Otherwise the instance is built but handed to nobody.
 */
package com.reactnativevrteba

import be.zaltator.eba.DeviceInfo
import be.zaltator.eba.Eba
import be.zaltator.eba.SnowplowConfig
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

/**
 * Creates the app's Eba from the config JS gives (appId, endPoint, appName, appVersion, deviceType)
 * and hands it to the application's onEbaInit.
 */
class VrtEbaModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String = "VrtEba"

    @ReactMethod
    fun init(config: ReadableMap) {
        // appId and endPoint are required: a missing or null value fails the call. The other three
        // keys may be absent.
        val context = reactApplicationContext.applicationContext
        val eba = Eba.createDefault(
            context,
            SnowplowConfig(config.getString("appId")!!, SnowplowConfig.Env(config.getString("endPoint")!!)),
            DeviceInfo(config.optString("appName"), config.optString("appVersion"), config.optString("deviceType"))
        )
        (context as? EbaApplication)?.onEbaInit(eba)
    }

    /**
     * Checks the key first, so an absent key gives null instead of failing.
     */
    private fun ReadableMap.optString(key: String): String? = if (hasKey(key)) getString(key) else null
}
