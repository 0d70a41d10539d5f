/*
 * Checks the Adobe bridge in both directions, using log lines as the evidence. The test calls each
 * bridge method and reads what the SDK side writes under AdobeMobileCore. It then plays a short
 * WAV through VrtAudioPlayer and reads AdobeMediaTracker lines to see playback events reach the
 * media tracker. Assertions compare message prefixes and their order.
 */
package be.zaltator.ketnet.ketnet

import be.zaltator.ketnet.ketnet.AdobeExperienceBridgeModule.AdobeExperienceBridgeModule
import be.zaltator.player.PlayerTestSupport
import be.zaltator.player.PlayerTestSupport.idleUntil
import be.zaltator.player.PlayerTestSupport.url
import be.zaltator.player.audio.VrtAudioPlayer
import be.zaltator.player.audio.model.AudioConfiguration
import be.zaltator.player.core.MediaUri
import be.zaltator.player.core.MetaData
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdobeExperienceBridgeTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun everyCallReachesTheSdkAndPlayerEventsReachTheMediaTracker() {
        // Finds the module by its React name in the package's list. single fails if it is missing
        // or listed twice.
        val bridge = KetnetBridgePackage().createNativeModules(ReactApplicationContext(app))
            .single { it.name == "AdobeExperienceBridge" } as AdobeExperienceBridgeModule
        // Clears earlier lines so the expected list starts at configure.
        ShadowLog.clear()
        bridge.configureWithAppId("app-1")
        bridge.start()
        bridge.setLogLevel("VERBOSE")
        // By the expected list, an unknown level is logged as ERROR.
        bridge.setLogLevel("LOUD")
        // Only string values appear in the logged maps, so age 7 and count 3 are absent. An
        // unknown auth state such as SOMETHING is logged as UNKNOWN.
        bridge.syncIdentifiersWithAuthState(JavaOnlyMap.of("crm", "42", "age", 7), "AUTHENTICATED")
        bridge.syncIdentifiersWithAuthState(JavaOnlyMap.of("crm", "43"), "SOMETHING")
        bridge.trackAction("tap", JavaOnlyMap.of("screen", "home", "count", 3))
        bridge.trackState("home", null)
        // substringBefore cuts off any text from " extensions" onward, so the comparison ignores
        // it.
        assertEquals(listOf("configure app-1", "start true", "logLevel VERBOSE", "logLevel ERROR", "syncIdentifier crm=42 AUTHENTICATED",
            "syncIdentifier crm=43 UNKNOWN", "trackAction tap {screen=home}", "trackState home null"), logs("AdobeMobileCore").map { it.substringBefore(" extensions") })

        val ids = mutableListOf<Any?>()
        // Each promise resolves through its callback, and the value is taken from argument 0. The
        // second id must be exactly 38 digits.
        bridge.getVisitorIdentifier(PromiseImpl({ ids += it[0] }, null))
        bridge.getExperienceCloudId(PromiseImpl({ ids += it[0] }, null))
        assertTrue(ids.toString(), ids.size == 2 && (ids[1] as String).matches(Regex("\\d{38}")))

        // Set up before loading, so the session for ref-a is tracked from its start.
        bridge.initializeVrtPlayerTracking()
        PlayerTestSupport.installRawAudioDecoder()
        val server = PlayerTestSupport.serve(mapOf("/a.wav" to PlayerTestSupport.wav(1.0)))
        // The finally block stops the server even when an idleUntil wait fails.
        try {
            VrtAudioPlayer.loadSourceWithContext(app, AudioConfiguration(MediaUri(server.url("/a.wav")), MetaData(title = "A"),
                analyticsReference = "ref-a"))
            idleUntil { logs("AdobeMediaTracker").any { it.startsWith("play") } }
            // Seeks to half-way through the 1-second file, which should log the seek events before
            // the track completes.
            VrtAudioPlayer.setCurrentTime(0.5)
            idleUntil { logs("AdobeMediaTracker").any { it.startsWith("complete") } }
            VrtAudioPlayer.destroy()
            idleUntil { logs("AdobeMediaTracker").any { it.startsWith("sessionEnd") } }
        } finally {
            server.stop(0)
        }
        // In order: each step's first log line
        val media = logs("AdobeMediaTracker")
        // Finds the first line of each step tagged with ref-a, the analyticsReference. An index of
        // -1 means the step is missing, and a sorted list means the steps came in this order.
        val steps = listOf("sessionStart", "play", "event SeekStart", "event SeekComplete", "complete", "sessionEnd")
            .map { step -> media.indexOfFirst { it.startsWith("$step ref-a") } }
        assertTrue(media.toString(), steps.none { it < 0 } && steps == steps.sorted())
    }
}
