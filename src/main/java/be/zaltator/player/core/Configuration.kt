package be.zaltator.player.core

import be.zaltator.mobile.lib.model.Env
import be.zaltator.mobile.lib.model.MediaType
import java.util.UUID

/** What a player is asked to play, with the data analytics and casting need. */
interface Configuration {
    val mediaUri: MediaUri
    val mediaType: MediaType
    val env: Env
    val metaData: MetaData?
    val chromecastConfig: ChromecastConfig?
    val ad: AdConfiguration?
    val userServicesIdentityToken: String?
    val videoIdentityToken: String?
    val analyticsReference: String
    /** Tracking context handed to analytics, such as "media_subtype" and "contentBrand". */
    val context: Map<String, String>?
    val ebaMediaSessionIds: EbaMediaSessionIds
    val ebaDebuggerCode: String?
}

/** An ad to play before the content; url is the ad tag. */
data class AdConfiguration(val url: String?)

data class MetaData(
    val title: String? = null,
    val image: String? = null,
    val analyticsTitle: String? = null,
    /** Analytics contexts by schema URI. */
    val ebaContexts: Map<String, Map<String, Any?>>? = null,
    /** Free values such as "duration" and "adobeMediaId". */
    val extras: Map<String, String>? = null
)

/**
 * Media session ids sent with every analytics event. The current id follows the session the
 * cast receiver reports; the original id is the one the session started with.
 */
class EbaMediaSessionIds(
    var originalMediaSessionId: String = UUID.randomUUID().toString(),
    var currentMediaSessionId: String = originalMediaSessionId,
    val previousMediaSessionId: String? = null
) {
    /** Takes the id when there is one; the previous id is left unchanged. */
    @JvmName("updateCurrentMediaSessionId")
    fun setCurrentMediaSessionId(id: String?) {
        if (id != null) currentMediaSessionId = id
    }
}

/**
 * Where the media is: a stream URL, or a media reference ("vrtmediareference://<ref>") that the
 * media services resolve. MediaUri(raw) gives the matching kind.
 */
sealed class MediaUri(val rawUri: String) {
    class Vrt(rawUri: String) : MediaUri(rawUri) {
        val mediaReference: String get() = rawUri.removePrefix(SCHEME)
    }

    class Url(rawUri: String) : MediaUri(rawUri)

    companion object {
        const val SCHEME = "vrtmediareference://"

        operator fun invoke(rawUri: String): MediaUri =
            if (rawUri.startsWith(SCHEME)) Vrt(rawUri) else Url(rawUri)
    }
}
