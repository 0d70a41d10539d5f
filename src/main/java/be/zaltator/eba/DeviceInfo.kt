package be.zaltator.eba

/**
 * The app and device described in the device context.
 */
data class DeviceInfo(
    val appName: String? = null,
    val appVersion: String? = null,
    val deviceType: String? = null,
)
