package be.zaltator.player.casting

import be.zaltator.player.core.ChromecastSkin

/**
 * Message that is serialized to json and sent over the cast skin namespace.
 */
@Suppress("unused")
class CastSkinMessage(
    val skin: ChromecastSkin,
    manager: VrtCastManager
) {
    /**
     * Read once at construction. Falls back to "Chromecast" when there is no session or device.
     */
    val deviceName = manager.castSession?.castDevice?.friendlyName ?: "Chromecast"
}
