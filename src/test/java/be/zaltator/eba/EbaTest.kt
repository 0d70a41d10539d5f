/*
 * Tests Eba with no network by giving it a TrackerController that only records each event.
 * trackAll calls every track method once with fixed schema objects. The tests compare recorded
 * event names and context names, cut from the schema ids, against an expected order. They also
 * check which events trackRateLimitedEvents lets through, and how plugins see and extend each
 * event's context chain, including a debugger context that appears only while a debug code is
 * stored.
 */
package be.zaltator.eba

import be.zaltator.eba.persistence.PersistentDebugCode
import be.zaltator.eba.plugins.DebuggerPlugin
import be.zaltator.eba.schemas.Ad
import be.zaltator.eba.schemas.AdBreakName
import be.zaltator.eba.schemas.Banner
import be.zaltator.eba.schemas.Consent
import be.zaltator.eba.schemas.ConsentChoice
import be.zaltator.eba.schemas.Environment
import be.zaltator.eba.schemas.Link
import be.zaltator.eba.schemas.ListElement
import be.zaltator.eba.schemas.MediaQoe
import be.zaltator.eba.schemas.MediaSession
import be.zaltator.eba.schemas.Overlay
import be.zaltator.eba.schemas.Page
import be.zaltator.eba.schemas.Player
import be.zaltator.eba.schemas.PlayerState
import be.zaltator.eba.schemas.Push
import be.zaltator.eba.schemas.Target
import com.snowplowanalytics.snowplow.controller.TrackerController
import com.snowplowanalytics.snowplow.event.Event
import com.snowplowanalytics.snowplow.event.SelfDescribing
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EbaTest {
    private val sent = mutableListOf<Event>()
    private val recorder = object : TrackerController {
        // Returns a fresh UUID for every call, while the tests read only the recorded list.
        override fun track(event: Event): UUID = UUID.randomUUID().also { sent.add(event) }
    }

    private val session = MediaSession("s1", null, null, 1000, 1000, 10f)
    private val state = PlayerState(50, false, false, false, false, false, false, null, false, 1f)
    private val qoe = MediaQoe(1, null, null, null, null, null, "null", null, null, null)
    private val player = Player("app", "1", "p1", Environment.prod)
    private val ad = Ad(null, "ad1", 15000, null, AdBreakName.preroll, null, null, null, null)
    private val media = SelfDescribingSchema("iglu:be.zaltator/context_content_media/jsonschema/1-0-0", mapOf("mediaid" to "m1"))
    private val program = SelfDescribingSchema("iglu:be.zaltator/context_content_program/jsonschema/1-0-0", mapOf())
    private val page = Page(id = "home")
    private val error = be.zaltator.eba.schemas.Error("boom", null, null)

    /**
     * Cuts the name out of an id such as iglu:be.zaltator/page_impression/jsonschema/1-1-0, giving
     * page_impression. A recorded event that is not SelfDescribing fails the cast.
     */
    private fun event(i: Int) = (sent[i] as SelfDescribing).eventData.schema.substringAfter('/').substringBefore('/')
    /**
     * Makes the same cut for each attached entity and keeps Eba's attach order.
     */
    private fun contexts(i: Int) = sent[i].entities.map { it.schema.substringAfter('/').substringBefore('/') }

    /** Calls every track method on eba. */
    private fun trackAll(eba: Eba) {
        // Written out in full because a plain List would mean Kotlin's.
        val list = be.zaltator.eba.schemas.List(id = "l1")
        // These 32 calls run in the same order as the expected list in the first test, one event
        // per call, so a reorder here must be matched there.
        eba.trackPageImpression(page, media)
        eba.trackLinkClicked(Link(id = "a"))
        eba.trackListClicked(list, ListElement(position = 2), Target(url = "u"))
        eba.trackListImpression(list, ListElement(position = 2), Target(url = "u"))
        eba.trackBannerClicked(Banner(id = "b"), Target())
        eba.trackBannerImpression(Banner(id = "b"), Target())
        eba.trackOverlayImpression(Overlay(id = "o"))
        eba.trackOverlayClick(Overlay(id = "o"))
        eba.trackPushArrival(Push(id = "p"), page)
        eba.trackPushOpen(Push(id = "p"), page)
        eba.trackMediaAdComplete(session, state, ad)
        eba.trackMediaAdPause(session, state, ad)
        eba.trackMediaAdPlay(session, state, ad)
        eba.trackMediaAdResume(session, state, ad)
        eba.trackMediaAdSkip(session, state, ad)
        // Buffer start and end, media error and quality change are the four calls the rate-limit
        // test expects to vanish.
        eba.trackMediaBufferStart(session, state, qoe)
        eba.trackMediaBufferEnd(session, state, qoe)
        eba.trackMediaContentComplete(session, state)
        eba.trackMediaContentPause(session, state)
        eba.trackMediaContentPlay(session, state)
        eba.trackMediaContentResume(session, state)
        eba.trackMediaError(media, error, session, qoe, state, player)
        eba.trackMediaQualityChange(session, qoe, state, player, media, "bandwidth")
        eba.trackMediaSeekStart(session, state)
        eba.trackMediaSeekEnd(session, state)
        eba.trackMediaSessionStart(session, media, program, null, null, player, page, state)
        eba.trackMediaSessionEnd(session, state)
        eba.trackMediaSessionUpdate(session, state)
        eba.trackMediaStateAirPlay(session, state)
        eba.trackMediaStateChromecast(session, state)
        eba.trackMediaStateMute(session, state)
        eba.trackMediaStateVolume(session, state)
    }

    @Test
    fun everyTrackCallSendsItsEventWithItsContextsInOrder() {
        // true lets the rate-limited events through, so each of the 32 calls records an event.
        trackAll(Eba(recorder, listOf(), trackRateLimitedEvents = true))

        val ms = "context_mediasession"
        val ps = "context_playerstate"
        // Pairs of event name and context names, in send order. The helper lists build names by
        // concatenation, for example media_ad plus complete gives media_adcomplete. Context order
        // differs per event: media_error starts with the media context, while media_sessionstart
        // puts the player state last.
        val expected = listOf(
            "page_impression" to listOf("context_page", "context_content_media"),
            "link_click" to listOf("context_link"),
            "list_click" to listOf("context_list", "context_listelement", "context_target"),
            "list_impression" to listOf("context_list", "context_listelement", "context_target"),
            "banner_click" to listOf("context_banner", "context_target"),
            "banner_impression" to listOf("context_banner", "context_target"),
            "overlay_impression" to listOf("context_overlay"),
            "overlay_click" to listOf("context_overlay"),
            "push_arrival" to listOf("context_push", "context_page"),
            "push_open" to listOf("context_push", "context_page"),
        ) + listOf("complete", "pause", "play", "resume", "skip").map { "media_ad$it" to listOf(ms, ps, "context_ad") } +
            listOf("start", "end").map { "media_buffer$it" to listOf(ms, ps, "context_mediaqoe") } +
            listOf("complete", "pause", "play", "resume").map { "media_content$it" to listOf(ms, ps) } + listOf(
            "media_error" to listOf("context_content_media", "context_error", ms, "context_mediaqoe", ps, "context_player"),
            "media_qualitychange" to listOf(ms, "context_mediaqoe", ps, "context_player", "context_content_media"),
            "media_seekstart" to listOf(ms, ps),
            "media_seekend" to listOf(ms, ps),
            "media_sessionstart" to listOf(ms, "context_content_media", "context_content_program", "context_player", "context_page", ps),
        ) + listOf("sessionend", "sessionupdate", "stateairplay", "statechromecast", "statemute", "statevolume").map { "media_$it" to listOf(ms, ps) }
        // Comparing whole lists checks the count, the order and every context at once.
        assertEquals(expected, sent.indices.map { event(it) to contexts(it) })
        // Data travels with each schema: the quality change carries its reason, contexts their fields.
        val quality = sent[expected.indexOfFirst { it.first == "media_qualitychange" }] as SelfDescribing
        assertEquals("bandwidth", (quality.eventData.data as Map<*, *>)["reason"])
        // The page context is attached first, so entity 1 is the media schema given to
        // trackPageImpression, still carrying its map.
        assertEquals(mapOf("mediaid" to "m1"), sent[0].entities[1].data)
        // The consent context's keys are the schema's all-lowercase field names.
        val consentKeys = Consent("tc", ConsentChoice.custom).toMap().keys.toList()
        assertEquals(consentKeys.map { it.lowercase() }, consentKeys)
    }

    @Test
    fun rateLimitedEventsAreDroppedUnlessSampled() {
        trackAll(Eba(recorder, listOf(), trackRateLimitedEvents = false))

        val names = sent.indices.map { event(it) }
        // The 32 calls minus the 4 rate-limited ones (buffer start, buffer end, error and quality
        // change) leave 28.
        assertEquals(28, names.size)
        assertEquals(listOf<String>(), names.filter { it.startsWith("media_buffer") || it == "media_error" || it == "media_qualitychange" })
    }

    @Test
    fun pluginsExtendTheChainInOrderAndTheDebuggerOnlyWithAStoredCode() {
        // The debugger plugin reads this code for each event, so changing it between calls affects
        // only the later events.
        val debugCode = PersistentDebugCode(RuntimeEnvironment.getApplication(), "eba-test")
        val marker = SelfDescribingSchema("iglu:be.zaltator/context_marker/jsonschema/1-0-0", mapOf())
        val seen = mutableListOf<List<String>>()
        // Records the chain it receives, then appends a marker. This shows both what earlier
        // plugins added and that a plugin's additions reach the tracker.
        val spy = object : EbaPlugin() {
            override fun provide(chain: PluginChain): PluginChain {
                seen.add(chain.contexts.map { it.schema.substringAfter('/').substringBefore('/') })
                return chain.extend(listOf(marker))
            }
        }
        // List order is chain order: the debugger runs first, so the spy sees its context.
        val eba = Eba(recorder, listOf(DebuggerPlugin(debugCode), spy), trackRateLimitedEvents = false)

        eba.trackLinkClicked(Link())
        debugCode.code = "1234"
        eba.trackLinkClicked(Link())
        debugCode.code = null
        eba.trackOverlayClick(Overlay())

        // Only the middle event carries the debugger context, because only then is a code stored.
        // Setting the code back to null drops it again.
        assertEquals(listOf(listOf("context_link"), listOf("context_link", "context_debugger"), listOf("context_overlay")), seen)
        assertEquals(listOf("context_link", "context_debugger", "context_marker"), contexts(1))
        // The debugger context carries the stored code under debuggercode.
        assertEquals(mapOf("debuggercode" to "1234"), sent[1].entities[1].data)
        assertEquals(listOf("context_overlay", "context_marker"), contexts(2))
    }
}
