/*
 * Parses the car API's JSON into a tree of items and answers media browser queries on it.
 * fromApiItems builds the tree recursively. Lookups search a pre-order flattening of the tree that
 * is rebuilt on each call, so they return the first match. toMediaItem turns an item into a
 * browser entry, and toAudioConfiguration turns it into a player configuration.
 */
package be.zaltator.player.audio.mediabrowser

import android.net.Uri
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import be.zaltator.mobile.lib.model.Env
import be.zaltator.mobile.lib.model.PlayerAuthentication
import be.zaltator.player.audio.model.AudioConfiguration
import be.zaltator.player.core.MediaUri
import be.zaltator.player.core.MetaData
import org.json.JSONArray
import org.json.JSONObject

/**
 * The car API's tree of items. An item is {"id", "title", "subtitle", "image"} and either
 * "items" (a browsable list) or "url" / "mediaReference" (a playable track). The top-level items
 * are the children of the root "root_id".
 */
class CarItems private constructor(private val rootItems: List<Item>) {

    class Item(
        val id: String,
        val title: String?,
        val subtitle: String?,
        val image: String?,
        val url: String?,
        val mediaReference: String?,
        val children: List<Item>?
    ) {
        /**
         * An "items" array makes an item a list, even when the array is empty; any other item is
         * playable.
         */
        val isBrowsable: Boolean get() = children != null

        fun toMediaItem(packageName: String): MediaBrowserCompat.MediaItem {
            // Items without an image fall back to the app's launcher icon as a resource URI.
            val description = MediaDescriptionCompat.Builder()
                .setMediaId(id)
                .setTitle(title)
                .setSubtitle(subtitle)
                .setIconUri(Uri.parse(image ?: "android.resource://$packageName/mipmap/ic_launcher"))
                .build()
            val flags = if (isBrowsable) MediaBrowserCompat.MediaItem.FLAG_BROWSABLE else MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
            return MediaBrowserCompat.MediaItem(description, flags)
        }

        /**
         * A url is used as it is. Otherwise the media reference gets the MediaUri scheme, so
         * MediaUri picks the Vrt kind. The item id becomes the analytics reference.
         */
        fun toAudioConfiguration(
            env: Env,
            trackingContext: Map<String, String>,
            playerAuthentication: PlayerAuthentication?
        ) = AudioConfiguration(
            mediaUri = MediaUri(url ?: "${MediaUri.SCHEME}$mediaReference"),
            metadata = MetaData(title = title, image = image),
            env = env,
            analyticsReference = id,
            context = trackingContext,
            userServicesIdentityToken = playerAuthentication?.userServicesIdentityToken,
            videoIdentityToken = playerAuthentication?.videoIdentityToken
        )
    }

    /** Items shown under parentId; null when there is no such list. */
    fun getBrowsableList(parentId: String): List<Item>? =
        if (parentId == ROOT_ID) rootItems else findList { it.id == parentId && it.isBrowsable }?.children

    /**
     * A track listed in several places resolves to its first occurrence in pre-order.
     */
    fun getPlayableItem(id: String): Item? = allPlayableItems.firstOrNull { it.id == id }

    /** The playable items of the list that holds the item with this id. */
    fun getPlaylist(id: String): List<Item>? =
        (if (rootItems.any { it.id == id }) rootItems else findList { item -> item.children?.any { it.id == id } == true }?.children)
            ?.filter { !it.isBrowsable }

    val allPlayableItems: List<Item> get() = flatten(rootItems).filter { !it.isBrowsable }

    private fun findList(predicate: (Item) -> Boolean): Item? = flatten(rootItems).firstOrNull(predicate)

    /**
     * Each item comes before its descendants, e.g. [A[B,C],D] gives A, B, C, D.
     */
    private fun flatten(items: List<Item>): List<Item> = items.flatMap { listOf(it) + flatten(it.children.orEmpty()) }

    companion object {
        const val ROOT_ID = "root_id"

        /**
         * A body without an "items" array gives an empty root list.
         */
        fun fromApiItems(body: JSONObject) = CarItems(parse(body.optJSONArray("items") ?: JSONArray()))

        private fun parse(array: JSONArray): List<Item> = (0 until array.length()).map { index ->
            val json = array.getJSONObject(index)
            // getString throws when "id" is missing or null, which fails the whole parse.
            Item(
                id = json.getString("id"),
                title = json.optStringOrNull("title"),
                subtitle = json.optStringOrNull("subtitle"),
                image = json.optStringOrNull("image"),
                url = json.optStringOrNull("url"),
                mediaReference = json.optStringOrNull("mediaReference"),
                children = json.optJSONArray("items")?.let(::parse)
            )
        }

        /**
         * isNull is true both for a missing key and for JSON null, so both give null.
         */
        private fun JSONObject.optStringOrNull(key: String) = if (isNull(key)) null else getString(key)
    }
}
