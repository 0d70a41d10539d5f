/*
 * Describes one audio track as a Configuration, so it goes to the same players and event handlers
 * as other media. Most fields have defaults: the production env, a cast config without a skin,
 * previous and next track actions, and the raw media URI as the analytics reference. Because the
 * class is a data class, copy keeps the same mutable EbaMediaSessionIds object.
 */
package be.zaltator.player.audio.model

import be.zaltator.mobile.lib.model.Env
import be.zaltator.mobile.lib.model.MediaType
import be.zaltator.player.core.AdConfiguration
import be.zaltator.player.core.ChromecastConfig
import be.zaltator.player.core.Configuration
import be.zaltator.player.core.EbaMediaSessionIds
import be.zaltator.player.core.MediaUri
import be.zaltator.player.core.MetaData
import be.zaltator.player.core.PlayerAction

/** An audio track to play; metadata is what Configuration.metaData gives. */
data class AudioConfiguration(
    override val mediaUri: MediaUri,
    val metadata: MetaData? = null,
    override val env: Env = Env.Production,
    override val chromecastConfig: ChromecastConfig? = ChromecastConfig(skin = null),
    val allowedPlayerActions: List<PlayerAction> = listOf(PlayerAction.PreviousTrack, PlayerAction.NextTrack),
    override val analyticsReference: String = mediaUri.rawUri,
    override val context: Map<String, String>? = null,
    override val userServicesIdentityToken: String? = null,
    override val videoIdentityToken: String? = null,
    override val ebaMediaSessionIds: EbaMediaSessionIds = EbaMediaSessionIds(),
    override val ebaDebuggerCode: String? = null,
) : Configuration {
    override val metaData: MetaData? get() = metadata
    override val mediaType: MediaType get() = MediaType.Audio
    /**
     * Audio never has an ad before it, and its media type is always Audio.
     */
    override val ad: AdConfiguration? get() = null
}
