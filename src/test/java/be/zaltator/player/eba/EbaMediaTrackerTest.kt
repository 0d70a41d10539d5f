/*
 * Feeds a fixed sequence of player events into an EbaMediaTracker and checks what its analytics
 * client posts to a local collector. The tracker is made by its factory for the VrtAudioPlayer
 * singleton, but it is called directly through handle, so no playback happens. The collector
 * parses each request body as JSON into a synchronized list, because requests arrive on the
 * server's own thread. The test then compares the order of media event names. It also reads the
 * media and session contexts from the first event and from the seek end.
 */
package be.zaltator.player.eba

import be.zaltator.eba.Eba
import be.zaltator.eba.SnowplowConfig
import be.zaltator.eba.schemas.ContentBrand
import be.zaltator.mobile.lib.data.MediaInfo
import be.zaltator.player.PlayerTestSupport.idleUntil
import be.zaltator.player.audio.VrtAudioPlayer
import be.zaltator.player.audio.model.AudioConfiguration
import be.zaltator.player.core.AdInfo
import be.zaltator.player.core.AnalyticsEvent
import be.zaltator.player.core.MediaUri
import be.zaltator.player.core.MetaData
import be.zaltator.player.core.VrtPlayerEvent
import be.zaltator.player.core.VrtPlayerEvent.StateUpdated
import be.zaltator.player.core.VrtPlayerState
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class EbaMediaTrackerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun playerEventsReachTheCollectorAsMediaEvents() {
        val received = Collections.synchronizedList(mutableListOf<JSONObject>())
        val collector = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/collect") { exchange ->
                received += JSONObject(exchange.requestBody.bufferedReader().readText())
                // A length of -1 sends a response with no body.
                exchange.sendResponseHeaders(200, -1)
                exchange.close()
            }
            start()
        }
        val eba = Eba.create(
            app, SnowplowConfig("test-app", SnowplowConfig.Env("http://127.0.0.1:${collector.address.port}/collect")),
            trackRateLimitedEvents = true
        )
        // The reference ref-7 and both context values are expected back in the media context,
        // lower-cased.
        val config = AudioConfiguration(
            MediaUri("vrtmediareference://ref-7"), MetaData(title = "Episode 7"),
            context = mapOf("media_subtype" to "PODCAST", "contentBrand" to "Studio Brussel")
        )
        val tracker = EbaMediaTracker(eba, ContentBrand.vrt).create(app, VrtAudioPlayer)
        val ad = AdInfo("ad-1", 15.0, 1, 1)
        fun state(state: VrtPlayerState) = StateUpdated(state, config)
        // Seventeen events go in and sixteen media events come out. The same Play state reads as
        // adplay, adresume, contentplay, contentresume or bufferend, depending on what came before
        // it.
        listOf(
            state(VrtPlayerState.Loading),
            state(VrtPlayerState.Loaded(MediaInfo("Episode 7", 60.0, false, null))),
            VrtPlayerEvent.AdStart(config, ad),
            state(VrtPlayerState.Play(60.0, false, isAdPlaying = true)),
            state(VrtPlayerState.Pause(3.0, 60.0, isAdPlaying = true)),
            state(VrtPlayerState.Play(60.0, false, isAdPlaying = true)),
            VrtPlayerEvent.AdEnd(config, ad),
            state(VrtPlayerState.Play(60.0, false, isAdPlaying = false)),
            state(VrtPlayerState.Pause(5.0, 60.0, isAdPlaying = false)),
            state(VrtPlayerState.Play(60.0, false, isAdPlaying = false)),
            VrtPlayerEvent.Analytics(AnalyticsEvent.Seeking(5.0, 60.0), config),
            VrtPlayerEvent.Analytics(AnalyticsEvent.SeekEnd(30.0, 60.0), config),
            state(VrtPlayerState.Buffering(config)),
            state(VrtPlayerState.Play(60.0, false, isAdPlaying = false)),
            VrtPlayerEvent.QualityChange("720p", config),
            VrtPlayerEvent.Error("network lost", config),
            state(VrtPlayerState.Ended()),
        ).forEach { tracker.handle(it, config) }

        val expected = listOf(
            "sessionstart", "adplay", "adpause", "adresume", "adcomplete", "contentplay", "contentpause",
            "contentresume", "seekstart", "seekend", "bufferstart", "bufferend", "qualitychange", "error",
            "contentcomplete", "sessionend"
        )
        // The main looper runs until the collector holds all sixteen requests.
        idleUntil { received.size >= expected.size }
        // Keeps the part of each schema between media_ and the next slash. For example, a schema
        // containing media_seekend/... gives seekend.
        assertEquals(expected, received.map { it.getJSONObject("event").getString("schema").substringAfter("media_").substringBefore('/') })

        // Picks the one context whose schema contains the given name; single fails if none or
        // several match.
        fun data(event: JSONObject, context: String): JSONObject {
            val contexts = event.getJSONArray("contexts")
            return (0 until contexts.length()).map { contexts.getJSONObject(it) }.single { it.getString("schema").contains(context) }.getJSONObject("data")
        }
        val media = data(received.first(), "context_content_media")
        // Subtype and brand arrive lower-cased: PODCAST becomes podcast.
        assertEquals(listOf("Episode 7", "ref-7", "podcast", "studio brussel"),
            listOf("mediatitle", "mediareference", "mediasubtype", "contentbrand").map { media.getString(it) })
        val session = data(received.first(), "context_mediasession")
        // The session id sent is the configuration's current media session id.
        assertEquals(config.ebaMediaSessionIds.currentMediaSessionId, session.getString("mediasessionid"))
        // On demand, the playhead is the position in seconds, the marker in milliseconds.
        val seekSession = data(received.single { it.getJSONObject("event").getString("schema").contains("media_seekend") }, "context_mediasession")
        // The SeekEnd at 30.0 s gives a playhead of 30 and a marker of 30000.
        assertEquals(listOf(30, 30000), listOf(seekSession.getInt("mediaplayhead"), seekSession.getInt("markertime")))
        collector.stop(0)
    }
}
