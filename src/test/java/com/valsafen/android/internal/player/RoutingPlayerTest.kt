/*
 * Robolectric tests of RoutingPlayer against one local HTTP server that acts both as the analytics
 * endpoint, which keeps every posted report, and as a licence endpoint that always answers 403. A
 * system property set before each test points two host names at that server, and the player's
 * error and state events are recorded into lists through listeners added when the player is made.
 * waitFor alternates between running the main looper's queued work and sleeping, so both posted
 * player work and the server's threads can progress; the checks then read the recorded errors,
 * events and reports.
 */
package com.valsafen.android.internal.player

import android.os.Looper
import android.widget.FrameLayout
import com.sun.net.httpserver.HttpServer
import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.event.player.ErrorEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.player.RequestCallback
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.internal.InternalIntegration
import com.valsafen.android.internal.lifecycle.LifecycleManager
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class RoutingPlayerTest {
    private lateinit var server: HttpServer
    /**
     * Written by the server's handler thread while the test thread reads it, hence a copy-on-write
     * list.
     */
    private val reports = CopyOnWriteArrayList<JSONArray>()
    private var licenceRequests = 0
    private val errors = ArrayList<ErrorEvent>()
    private val events = ArrayList<String>()

    @Before
    fun startServers() {
        // Port 0 lets the system pick a free port; a backlog of 0 takes the default.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // the analytics server: keeps every report posted to it
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            reports.add(JSONArray(URLDecoder.decode(body, "UTF-8")))
            // A length of -1 means the response has no body.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        // the licence server stand-in: always refuses
        server.createContext("/licence") { exchange ->
            licenceRequests++
            exchange.sendResponseHeaders(403, -1)
            exchange.close()
        }
        // Requests to /licence reach their own handler because HttpServer picks the longest
        // matching context path; all other paths land in the report handler.
        server.start()
        val address = "127.0.0.1:${server.address.port}"
        System.setProperty("valsafen.hosts", "license.vendor.example=$address,licensing.vendor.example=$address")
    }

    @After
    fun stopServers() {
        // Cleared so the host mapping does not carry over into later tests.
        System.clearProperty("valsafen.hosts")
        server.stop(0)
    }

    private fun newPlayer(config: ValsaFenConfig = ValsaFenConfig()): RoutingPlayer {
        val app = RuntimeEnvironment.getApplication()
        val player = RoutingPlayer(app, FrameLayout(app), config, LifecycleManager())
        player.addEventListener(PlayerEventTypes.ERROR) { errors.add(it) }
        player.addEventListener(PlayerEventTypes.SOURCECHANGE) { events.add("sourcechange") }
        player.addEventListener(PlayerEventTypes.PLAYING) { events.add("playing") }
        player.addEventListener(PlayerEventTypes.PAUSE) { events.add("pause") }
        player.addEventListener(PlayerEventTypes.SEEKED) { events.add("seeked ${it.currentTime}") }
        return player
    }

    private fun source(url: String) = SourceDescription(listOf(TypedSource(url, SourceType.HLS)))

    /**
     * Fails with "timed out" after ten seconds; each round idles the main looper and then sleeps
     * 20 ms.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Each report is an array whose element 6 lists events, each itself an array with its type
     * code at index 1; the codes of all reports are flattened into one list.
     */
    private fun reportedEventTypes() = reports.flatMap { report ->
        val events = report.getJSONArray(6)
        (0 until events.length()).map { events.getJSONArray(it).getInt(1) }
    }

    @Test
    fun defaultLicenceAllowsItsOwnDomainsRefusesOthersAndReportsTheErrors() {
        val player = newPlayer()
        player.setSource(source("https://cdn.vendor.example/stream.m3u8"))
        player.play()
        waitFor { events.contains("playing") }

        player.setSource(source("https://cdn.other.example/stream.m3u8"))
        waitFor { errors.isNotEmpty() }
        // the licence tasks run in order: only the second source was refused
        assertEquals(1, errors.size)
        assertEquals(ErrorCode.LICENSE_INVALID_SOURCE, errors[0].errorObject.code)
        assertEquals(errors[0].errorObject.message, player.error)

        // invalid for good: play and a later source are refused with the error again
        events.clear()
        player.play()
        player.setSource(source("https://cdn.vendor.example/stream.m3u8"))
        // Both refusals arrive at once, without waiting: one error each from play and from the new
        // source, for three in all.
        assertEquals(3, errors.size)
        assertTrue(events.isEmpty())

        // the licence error and the player's errors reach the analytics server
        waitFor { reportedEventTypes().count { it == 1 } >= 3 && reportedEventTypes().contains(2) }
        val report = reports.first()
        // Element 2 of a report carries the Base64 form of "android-default".
        assertEquals(Base64.getEncoder().encodeToString("android-default".toByteArray()), report.getString(2))
        // the default licence sends no impressions, although the first source played
        assertFalse(reportedEventTypes().contains(0))
    }

    @Test
    fun aRefusingLicenceServerInvalidatesThePlayer() {
        val player = newPlayer(ValsaFenConfig(licenseUrl = "http://127.0.0.1:${server.address.port}/licence"))
        // The licence check starts when the player is made, before any source is set, and one
        // request to the server is enough to raise LICENSE_ERROR.
        waitFor { errors.isNotEmpty() }
        assertEquals(1, licenceRequests)
        assertEquals(ErrorCode.LICENSE_ERROR, errors[0].errorObject.code)
        player.setSource(source("https://cdn.vendor.example/stream.m3u8"))
        // After that error a new source fails at once with a second error and never fires
        // sourcechange.
        assertEquals(2, errors.size)
        assertFalse(events.contains("sourcechange"))
    }

    @Test
    fun callsBeforeTheSourceAreReplayedAndIntegrationsAreAskedFirst() {
        val player = newPlayer()
        val ads = FakeIntegration()
        player.addIntegration(ads)
        assertTrue(ads.wasSetUp)

        player.setSource(source("https://cdn.vendor.example/stream.m3u8"))
        player.play()
        player.setCurrentTime(5.0)
        // Only sourcechange fires at once; play and the seek wait on the main looper and run in
        // call order once it idles.
        assertEquals(listOf("sourcechange"), events)
        assertEquals(1, ads.resets)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("sourcechange", "playing", "seeked 5.0"), events)

        // the integration handles pause, so the engine keeps playing; its time wins
        var done = false
        // The callback has already run by the time pause returns, and the PAUSE listener never
        // fires.
        player.pause { done = true }
        assertTrue(done)
        assertFalse(events.contains("pause"))
        assertEquals(42.0, player.currentTime, 0.0)

        player.removeIntegration(ads)
        assertTrue(ads.destroyed)
        // stop loads a null source
        player.stop()
        assertEquals(null, player.source)
    }

    /**
     * Integration that claims only pause (true from pause, false from play and setCurrentTime),
     * reports time 42, passes any source straight to the callback, and counts setup, reset and
     * destroy calls.
     */
    private class FakeIntegration : InternalIntegration {
        var wasSetUp = false
        var destroyed = false
        var resets = 0
        override val type = IntegrationType.GOOGLE_IMA
        override fun getCurrentTime() = 42.0
        override fun getDuration() = -1.0
        override fun isPaused(): Boolean? = null
        override fun pause() = true
        override fun play() = false
        override fun setCurrentTime(currentTime: Double) = false
        override fun setMuted(muted: Boolean) {}
        override fun setVolume(volume: Double) {}
        override fun reset() { resets++ }
        override fun setSource(source: SourceDescription?, callback: RequestCallback<SourceDescription?>) = callback.handleResult(source)
        override fun setup() { wasSetUp = true }
        override fun destroy() { destroyed = true }
    }
}
