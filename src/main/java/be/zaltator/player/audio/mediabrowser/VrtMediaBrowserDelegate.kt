/*
 * Serves a media browser client with browsable and playable audio items, which are fetched once
 * from CarApi and kept in memory. onGetRoot admits only callers accepted by the package validator.
 * onLoadChildren and idAndConfigForSearch load the catalog through getItems, which fills
 * cachedItems after the first successful response. configForMediaId and playlistForMediaId read
 * only that cache, so they return null until a load has succeeded. configure builds the delegate
 * and registers it with VrtAudioPlayer.
 */
package be.zaltator.player.audio.mediabrowser

import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import androidx.media.MediaBrowserServiceCompat
import be.zaltator.mobile.lib.model.Env
import be.zaltator.mobile.lib.model.PlayerAuthentication
import be.zaltator.player.audio.R
import be.zaltator.player.audio.VrtAudioPlayer
import be.zaltator.player.audio.model.AudioConfiguration
import be.zaltator.player.audio.model.Playlist

internal class VrtMediaBrowserDelegate private constructor(
    private val api: CarApi,
    private val mediaServicesEnv: Env,
    context: Context,
    private val packageName: String,
    private val trackingContext: Map<String, String>,
    private val playerAuthentication: PlayerAuthentication? = null
) : VrtAudioPlayer.MediaBrowserDelegate {

    /**
     * Caller allow-list comes from the allowed_media_browser_callers XML resource.
     */
    private val packageValidator = PackageValidator(context, R.xml.allowed_media_browser_callers)

    private var cachedItems: CarItems? = null

    /**
     * Returning null refuses the connection, while an accepted caller gets ROOT_ID as its top
     * browse node, with no extras.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): MediaBrowserServiceCompat.BrowserRoot? =
        if (packageValidator.isKnownCaller(clientPackageName, clientUid)) {
            MediaBrowserServiceCompat.BrowserRoot(CarItems.ROOT_ID, null)
        } else {
            null
        }

    override suspend fun onLoadChildren(parentId: String): List<MediaBrowserCompat.MediaItem> {
        val items = getItems() ?: return emptyList()
        // An unknown parentId yields an empty list, the same result as a failed load.
        val browsableItems = items.getBrowsableList(parentId) ?: return emptyList()
        return browsableItems.map { it.toMediaItem(packageName) }
    }

    /**
     * Makes no network call, so this is null if nothing is cached yet or the id is not a playable
     * item.
     */
    override suspend fun configForMediaId(mediaId: String): AudioConfiguration? =
        cachedItems?.getPlayableItem(mediaId)?.toAudioConfiguration(mediaServicesEnv, trackingContext, playerAuthentication)

    override suspend fun playlistForMediaId(mediaId: String): Playlist? =
        cachedItems?.getPlaylist(mediaId)
            ?.map { audio -> audio.toAudioConfiguration(mediaServicesEnv, trackingContext, playerAuthentication) }
            ?.let { Playlist(it) }

    override suspend fun idAndConfigForSearch(query: String): Pair<String, AudioConfiguration>? {
        val items = getItems()
        val playableItems = items?.allPlayableItems
        // The match is a case-sensitive substring test, so the query "news" misses the title
        // "News"; an empty query matches the first item that has a title or subtitle.
        val audioItem = playableItems?.find { it.title?.contains(query) == true || it.subtitle?.contains(query) == true }
            ?: playableItems?.firstOrNull() // play first PlayableItem as fallback
            ?: return null
        return Pair(audioItem.id, audioItem.toAudioConfiguration(mediaServicesEnv, trackingContext, playerAuthentication))
    }

    private suspend fun getItems(): CarItems? {
        // Once filled, the cache is never refreshed or cleared for the life of this delegate.
        if (cachedItems != null) return cachedItems

        // Any thrown exception returns null; a null body leaves the cache empty, so the next call
        // tries again.
        try {
            api.items().body()?.let {
                cachedItems = CarItems.fromApiItems(it)
            }
        } catch (e: Exception) {
            return null
        }

        return cachedItems
    }

    companion object {

        const val TAG = "VrtMediaBrowserDelegate"

        fun configure(
            context: Context,
            brand: CarApiBrand,
            env: CarApiEnv,
            mediaServicesEnv: Env,
            pageContentBrand: String,
            pageTouchpointBrand: String,
            playerAuthentication: PlayerAuthentication?,
        ) {
            // The delegate keeps the application context, and its tracking map always tags
            // page_platform as car.
            VrtAudioPlayer.setMediaBrowserDelegate(
                VrtMediaBrowserDelegate(
                    api = CarApi(env, brand),
                    mediaServicesEnv = mediaServicesEnv,
                    context = context.applicationContext,
                    packageName = context.packageName,
                    trackingContext = mapOf(
                        "page_contentbrand" to pageContentBrand,
                        "page_touchpointbrand" to pageTouchpointBrand,
                        "page_platform" to "car"
                    ),
                    playerAuthentication = playerAuthentication
                )
            )
        }
    }
}
