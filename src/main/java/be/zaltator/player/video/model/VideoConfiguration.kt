/*
 * Describes one video for the player: the fields shared with Configuration (media, environment,
 * tracking, cast, ad and identity data) plus the controls' options. As a data class it compares by
 * value, and copy gives a changed configuration that can be passed to loadSource.
 */
package be.zaltator.player.video.model

import be.zaltator.mobile.lib.model.Env
import be.zaltator.mobile.lib.model.MediaType
import be.zaltator.player.core.AdConfiguration
import be.zaltator.player.core.ChromecastConfig
import be.zaltator.player.core.Configuration
import be.zaltator.player.core.EbaMediaSessionIds
import be.zaltator.player.core.MediaUri
import be.zaltator.player.core.MetaData
import be.zaltator.player.core.UiConfiguration

/**
 * What a video player plays, with its controls' options. autoPlay applies unless loadSource is
 * given an override.
 */
data class VideoConfiguration(
    override val mediaUri: MediaUri,
    override val env: Env,
    override val analyticsReference: String,
    val uiConfiguration: UiConfiguration = UiConfiguration(),
    val autoPlay: Boolean = false,
    override val metaData: MetaData? = null,
    override val chromecastConfig: ChromecastConfig? = null,
    override val ad: AdConfiguration? = null,
    override val userServicesIdentityToken: String? = null,
    override val videoIdentityToken: String? = null,
    override val context: Map<String, String>? = null,
    override val ebaMediaSessionIds: EbaMediaSessionIds = EbaMediaSessionIds(),
    override val ebaDebuggerCode: String? = null,
) : Configuration {
    /**
     * Always Video, so code that sees only a Configuration can tell this from other media types.
     */
    override val mediaType: MediaType get() = MediaType.Video
}
