/*
 * Builds a media session description from an audio configuration. The metadata image is fetched
 * and decoded on the IO dispatcher, and any failure there leaves the bitmap null. The same image
 * string also becomes the icon URI.
 */
package be.zaltator.player.audio.ext

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.support.v4.media.MediaDescriptionCompat
import be.zaltator.player.audio.model.AudioConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

/** The media session's description of a track: id = media URI, title, and the image fetched. */
suspend fun Context.mediaDescriptionCompatFrom(audioConfiguration: AudioConfiguration): MediaDescriptionCompat {
    val image = audioConfiguration.metaData?.image
    val bitmap = image?.let {
        withContext(Dispatchers.IO) {
            runCatching { URL(it).openStream().use(BitmapFactory::decodeStream) }.getOrNull()
        }
    }
    return MediaDescriptionCompat.Builder()
        .setMediaId(audioConfiguration.mediaUri.rawUri)
        .setTitle(audioConfiguration.metaData?.title)
        .setIconUri(image?.let(Uri::parse))
        .setIconBitmap(bitmap)
        .build()
}
