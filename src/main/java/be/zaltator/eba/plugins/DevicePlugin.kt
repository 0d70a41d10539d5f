/*
 * Appends one device context to each event's chain, after any contexts already there, built from
 * the config's app id, the given DeviceInfo and the running Android build.
 */
package be.zaltator.eba.plugins

import android.os.Build
import be.zaltator.eba.DeviceInfo
import be.zaltator.eba.EbaPlugin
import be.zaltator.eba.PluginChain
import be.zaltator.eba.SelfDescribingSchema
import be.zaltator.eba.SnowplowConfig

/**
 * Adds the app and device context to every event.
 */
class DevicePlugin(
    private val config: SnowplowConfig,
    private val deviceInfo: DeviceInfo,
) : EbaPlugin() {
    /**
     * Build values are read on every call, and DeviceInfo fields left null are still sent as keys
     * with null values.
     */
    override fun provide(chain: PluginChain): PluginChain = chain.extend(listOf(SelfDescribingSchema(
        deviceContextSchema,
        mapOf(
            "appid" to config.appId,
            "appname" to deviceInfo.appName,
            "appversion" to deviceInfo.appVersion,
            "devicetype" to deviceInfo.deviceType,
            "os" to "android",
            "osversion" to Build.VERSION.RELEASE,
            "devicemodel" to Build.MODEL,
        )
    )))

    companion object {
        private const val deviceContextSchema = "iglu:be.zaltator/context_device/jsonschema/1-0-0"
    }
}
