package be.zaltator.player.audio

import be.zaltator.mobile.lib.data.MediaInfo
import be.zaltator.player.core.Configuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Asks the media services of the configuration's environment what a media reference is:
 * GET <mediaServices>/media/<reference> (with the video identity token as bearer token when there
 * is one) answers {"title", "duration" (seconds), "live", "url" (the stream)}.
 */
internal object MediaReferenceLookup {
    suspend fun lookUp(mediaReference: String, config: Configuration): MediaInfo = withContext(Dispatchers.IO) {
        val url = URL("${config.env.mediaServices.trimEnd('/')}/media/${URLEncoder.encode(mediaReference, "UTF-8")}")
        val connection = url.openConnection() as HttpURLConnection
        try {
            config.videoIdentityToken?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("Media services answered ${connection.responseCode} for $mediaReference")
            }
            val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            MediaInfo(
                title = json.optString("title").ifEmpty { null },
                duration = json.optDouble("duration").takeIf { !it.isNaN() },
                live = json.optBoolean("live"),
                streamUrl = json.getString("url")
            )
        } finally {
            connection.disconnect()
        }
    }
}
