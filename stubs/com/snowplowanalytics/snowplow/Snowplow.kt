// Stand-in for the Snowplow Android tracker's entry point: a tracker that posts each event, with
// its contexts, as JSON to the endpoint of its NetworkConfiguration on a background thread.
package com.snowplowanalytics.snowplow

import android.content.Context
import android.util.Log
import com.snowplowanalytics.snowplow.configuration.Configuration
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.controller.TrackerController
import com.snowplowanalytics.snowplow.event.Event
import com.snowplowanalytics.snowplow.event.SelfDescribing
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

object Snowplow {
    private const val TAG = "Snowplow"
    private val sender = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun createTracker(
        context: Context,
        namespace: String,
        network: NetworkConfiguration,
        vararg configurations: Configuration,
    ): TrackerController {
        // Only appId is read from a TrackerConfiguration. Its platform, application and
        // screen-view switches change nothing here, unlike the real tracker.
        val appId = configurations.filterIsInstance<TrackerConfiguration>().lastOrNull()?.appId ?: context.packageName
        val url = network.endpoint.let { if ("://" in it) it else "https://$it" }
        return object : TrackerController {
            override fun track(event: Event): UUID {
                val id = UUID.randomUUID()
                val body = JSONObject()
                    .put("eventId", id.toString())
                    .put("namespace", namespace)
                    .put("appId", appId)
                    .put("timestamp", System.currentTimeMillis())
                    .put("event", (event as? SelfDescribing)?.eventData?.toJson() ?: JSONObject.NULL)
                    .put("contexts", JSONArray(event.entities.map { it.toJson() }))
                // Each event is posted alone, and a failed post is only logged, whereas the real
                // tracker stores events and sends them in batches.
                sender.execute { post(url, body.toString()) }
                return id
            }
        }
    }

    private fun post(url: String, body: String) {
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(body.toByteArray()) }
            val code = connection.responseCode
            connection.disconnect()
            if (code !in 200..299) Log.w(TAG, "Collector $url answered $code")
        } catch (e: Exception) {
            Log.w(TAG, "Could not send event to $url", e)
        }
    }
}
