/*
 * Robolectric test that drives the RNVrtAudioPlayer module through the calls JS makes and checks
 * the events it sends back. A fake React context returns a recording emitter for any JS module, so
 * each emit lands in events as a name and payload pair. Each test gets a local server with a 60
 * second and a 1 second WAV file and a module made by the package; tear-down unregisters the
 * module, ends its cast wrapper and stops the server.
 */
package com.wellerel.audio

import android.os.Looper
import be.zaltator.player.PlayerTestSupport
import be.zaltator.player.PlayerTestSupport.idleUntil
import be.zaltator.player.PlayerTestSupport.url
import be.zaltator.player.audio.VrtAudioPlayer
import be.zaltator.player.audio.VrtAudioPlayerWithCast
import be.zaltator.player.core.EventHandlerFactoryRegistry
import be.zaltator.player.video.tracking.progress.ProgressTracker
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The module's cast wrapper follows cast sessions for the rest of the process (the app never ends it);
 * tests end it so that later tests' sessions don't reach it.
 */
fun RNVrtAudioPlayer.endCastWrapper() =
    (javaClass.getDeclaredField("castPlayer").apply { isAccessible = true }.get(this) as VrtAudioPlayerWithCast).destroy()

@RunWith(RobolectricTestRunner::class)
class RNVrtAudioPlayerTest {
    private val events = mutableListOf<Pair<String, Any?>>()
    private val emitter = object : DeviceEventManagerModule.RCTDeviceEventEmitter {
        override fun emit(eventName: String, data: Any?) {
            events += eventName to data
        }
    }
    /** Catches what the module sends to JS. */
    private val reactContext = object : ReactApplicationContext(RuntimeEnvironment.getApplication()) {
        // Whatever interface is asked for, the emitter is returned through an unchecked cast.
        @Suppress("UNCHECKED_CAST")
        override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T = emitter as T
    }
    private lateinit var server: HttpServer
    private lateinit var player: RNVrtAudioPlayer

    @Before
    fun setUp() {
        PlayerTestSupport.installRawAudioDecoder()
        server = PlayerTestSupport.serve(mapOf("/a.wav" to PlayerTestSupport.wav(60.0), "/b.wav" to PlayerTestSupport.wav(1.0)))
        // single() fails unless the package makes exactly one module.
        player = RNVrtAudioPlayerPackage().createNativeModules(reactContext).single() as RNVrtAudioPlayer
    }

    @After
    fun tearDown() {
        // Unregisters the module from VrtAudioPlayer so later tests' playback does not reach it.
        VrtAudioPlayer.removeEventHandler(player)
        player.endCastWrapper()
        server.stop(0)
    }

    private fun names() = events.map { it.first }

    // Takes the newest payload of that name; the cast fails if it is not a map.
    private fun payload(name: String) = events.last { it.first == name }.second as JavaOnlyMap

    @Test
    fun jsCallsPlayAudioAndPlayerEventsReachJs() {
        player.initialize(JavaOnlyMap.of("trackProgress", true, "cimPlayerId", "p1"))
        // trackProgress true adds a ProgressTracker as the newest handler factory.
        assertTrue(EventHandlerFactoryRegistry.factories.last() is ProgressTracker)
        shadowOf(Looper.getMainLooper()).idle()

        player.loadUrl(server.url("/a.wav"), JavaOnlyMap.of("title", "A", "context", JavaOnlyMap.of("program", "news")))
        idleUntil { "onPlay" in names() }
        // Filtering then distinct keeps the first appearance of each name, so this checks that
        // loading, loaded and play first appear in that order.
        assertEquals(listOf("onLoading", "onLoaded", "onPlay"), names().filter { it in setOf("onLoading", "onLoaded", "onPlay") }.distinct())
        // The context's fields arrive flattened in the onPlay payload.
        assertEquals("news", payload("onPlay").getString("program"))
        player.pause()
        idleUntil { "onPause" in names() }
        player.seekTo(0.5)
        player.seekBy(0.2)
        player.setPlaybackSpeed(2.0)
        player.play()
        player.seekToEnd()
        idleUntil { "onEnd" in names() }
        // The last time update still reports the 60 second length of a.wav.
        assertEquals(60.0, payload("onTimeUpdate").getDouble("duration"), 0.01)
        var duration: Any? = null
        // Resolve stores the first argument and reject stores the argument array, so a rejection
        // makes the Double cast fail.
        player.getDuration(PromiseImpl({ duration = it[0] }, { duration = it }))
        assertEquals(60.0, duration as Double, 0.01)

        val tracks = JavaOnlyArray.of(JavaOnlyMap.of("url", server.url("/a.wav")), JavaOnlyMap.of("url", server.url("/b.wav"), "title", "B"))
        player.setAutoPlayNextTrack(false)
        player.setPlaylist(JavaOnlyMap.of("tracks", tracks), true)
        // Waits for an onPlay after the last onEnd, that is, playback from the new playlist rather
        // than the earlier track.
        idleUntil { "onPlaylistUpdate" in names() && "onPlay" in names().drop(names().lastIndexOf("onEnd")) }
        assertEquals(2, payload("onPlaylistUpdate").getInt("count"))
        player.nextTrack()
        idleUntil { "onNextTrack" in names() }
        player.previousTrack()
        idleUntil { "onPreviousTrack" in names() }
        player.seekToEnd()
        player.stop()
        idleUntil { "onStop" in names() }
        player.clearPlaylist()
        // Clearing sends another update, with a count of 0.
        idleUntil { payload("onPlaylistUpdate").getInt("count") == 0 }
    }
}
