/*
 * Exercises the process-wide VrtAudioPlayer singleton under Robolectric. A local HTTP server that
 * PlayerTestSupport starts serves the WAV files and the JSON for media lookups. Every
 * VrtPlayerEvent goes through one recorder handler into a list. Each step drives the player, then
 * runs the main looper with idleUntil until the list shows the awaited state, and only then
 * asserts. The player outlives each test, so tearDown removes the handler, clears the playlist and
 * destroys it, and the playlist test turns autoplay back on at its end.
 */
package be.zaltator.player.audio

import android.content.Context
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import be.zaltator.mobile.lib.model.Env
import be.zaltator.player.PlayerTestSupport
import be.zaltator.player.PlayerTestSupport.idleUntil
import be.zaltator.player.PlayerTestSupport.url
import be.zaltator.player.audio.model.AudioConfiguration
import be.zaltator.player.audio.model.Playlist
import be.zaltator.player.core.AnalyticsEvent
import be.zaltator.player.core.Configuration
import be.zaltator.player.core.EventHandler
import be.zaltator.player.core.EventHandlerFactory
import be.zaltator.player.core.EventHandlerFactoryRegistry
import be.zaltator.player.core.MediaUri
import be.zaltator.player.core.MetaData
import be.zaltator.player.core.PlayerAction
import be.zaltator.player.core.VrtPlayerController
import be.zaltator.player.core.VrtPlayerEvent
import be.zaltator.player.core.VrtPlayerState
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VrtAudioPlayerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Holds every event the recorder sees, in arrival order. Tests clear it between phases, so
     * states<T>() only reflects what happened since the last clear.
     */
    private val events = mutableListOf<VrtPlayerEvent>()
    /**
     * Appends each event to events. The first test attaches it through a factory, the others
     * through addEventHandler.
     */
    private val recorder = object : EventHandler {
        override fun handle(event: VrtPlayerEvent, configuration: Configuration) {
            events += event
        }
    }
    private lateinit var server: HttpServer

    @Before
    fun setUp() {
        PlayerTestSupport.installRawAudioDecoder()
        // Track lengths are in seconds. a.wav lasts 4 s, which leaves time to pause and seek it,
        // while b and c last 1 s so they end quickly.
        val routes = mutableMapOf(
            "/a.wav" to PlayerTestSupport.wav(4.0),
            "/b.wav" to PlayerTestSupport.wav(1.0),
            "/c.wav" to PlayerTestSupport.wav(1.0),
        )
        server = PlayerTestSupport.serve(routes)
        // This route is added after serve because its body embeds the server's own URL for b.wav.
        // The reference ref-1 thus resolves to b.wav titled Ref one.
        routes["/media/ref-1"] = """{"title":"Ref one","duration":1.0,"live":false,"url":"${server.url("/b.wav")}"}""".toByteArray()
    }

    @After
    fun tearDown() {
        // The singleton outlives the test, so its handler, playlist and playback are cleared
        // before the server goes away.
        VrtAudioPlayer.removeEventHandler(recorder)
        VrtAudioPlayer.setPlaylist(null, false)
        VrtAudioPlayer.destroy()
        server.stop(0)
    }

    /**
     * Builds a configuration for <name>.wav on the test server, titled with the name. For example,
     * track("b") points at /b.wav with the title b.
     */
    private fun track(name: String) = AudioConfiguration(MediaUri(server.url("/$name.wav")), MetaData(title = name))

    /**
     * Keeps, in order, the states of StateUpdated events that are of type T. For example,
     * states<VrtPlayerState>() gives all of them.
     */
    private inline fun <reified T : VrtPlayerState> states() =
        events.filterIsInstance<VrtPlayerEvent.StateUpdated>().map { it.state }.filterIsInstance<T>()

    @Test
    fun playsPausesSeeksAndEndsAUrlAndAMediaReference_eventsReachTheHandlers() {
        // The factory stores the controller it is given and hands back recorder. This lets the
        // test check that loading asks factories for handlers on the singleton itself.
        var created: VrtPlayerController? = null
        EventHandlerFactoryRegistry.add(object : EventHandlerFactory {
            override fun create(context: Context, player: VrtPlayerController): EventHandler {
                created = player
                return recorder
            }
        })
        VrtAudioPlayer.loadSourceWithContext(app, track("a"))
        assertSame(VrtAudioPlayer, created)

        idleUntil { states<VrtPlayerState.Play>().isNotEmpty() }
        // Loading must be the very first event, before Loaded and Play.
        assertTrue(events.first().let { it is VrtPlayerEvent.StateUpdated && it.state == VrtPlayerState.Loading })
        assertEquals(1, states<VrtPlayerState.Loaded>().size)
        // a.wav was generated as 4 s of audio, and the 0.01 tolerance allows for rounding to whole
        // frames.
        assertEquals(4.0, VrtAudioPlayer.duration, 0.01)

        VrtAudioPlayer.pause()
        idleUntil { states<VrtPlayerState.Pause>().isNotEmpty() }
        // The seek happens while paused. SeekEnd is awaited because currentTime is only meaningful
        // once the seek has ended.
        VrtAudioPlayer.setCurrentTime(0.5)
        idleUntil { events.any { it is VrtPlayerEvent.Analytics && it.event is AnalyticsEvent.SeekEnd } }
        assertEquals(0.5, VrtAudioPlayer.currentTime(), 0.01)
        VrtAudioPlayer.play()
        // Playback resumes from 0.5 s and runs to the end of the 4 s track, so at least one
        // TimeUpdate at or past 0.5 must appear.
        idleUntil { states<VrtPlayerState.Ended>().isNotEmpty() }
        assertTrue(events.any { it is VrtPlayerEvent.TimeUpdate && it.currentTime >= 0.5 })
        // The play after the pause is the resume: no buffering is reported while paused.
        assertTrue(states<VrtPlayerState>().dropWhile { it !is VrtPlayerState.Pause }[1] is VrtPlayerState.Play)

        // A media reference is resolved by the media services of the configuration's environment.
        events.clear()
        // Env.Local points media lookups at the test server, where /media/ref-1 answers the JSON
        // added in setUp.
        VrtAudioPlayer.loadSourceWithContext(
            app, AudioConfiguration(MediaUri("vrtmediareference://ref-1"), env = Env.Local(server.url("/")))
        )
        idleUntil { states<VrtPlayerState.Play>().isNotEmpty() }
        // single() also checks that loading the reference reports Loaded exactly once.
        assertEquals("Ref one", states<VrtPlayerState.Loaded>().single().mediaInfo?.title)

        // An unknown reference ends in an error event.
        events.clear()
        // No /media/nothing route was added to the server, so this lookup cannot resolve.
        VrtAudioPlayer.loadSourceWithContext(
            app, AudioConfiguration(MediaUri("vrtmediareference://nothing"), env = Env.Local(server.url("/")))
        )
        idleUntil { events.any { it is VrtPlayerEvent.Error } }
    }

    @Test
    fun aNewerLoadReplacesALookupInFlight_noErrorAndTheNewTracksOwnLoaded() {
        // Media services that answer after a second.
        val slow = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Each lookup sleeps 1 s on the server thread, then answers with b.wav under the title
            // Slow one.
            createContext("/media/") { exchange ->
                Thread.sleep(1000)
                val body = """{"title":"Slow one","url":"${server.url("/b.wav")}"}""".toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.write(body)
                exchange.close()
            }
            start()
        }
        // Three loads follow in quick succession: plain track a, then this reference, then the
        // same reference again while the first lookup is still pending.
        val reference = AudioConfiguration(MediaUri("vrtmediareference://slow-1"), env = Env.Local(slow.url("/")))
        VrtAudioPlayer.setup(app)
        VrtAudioPlayer.addEventHandler(recorder)
        VrtAudioPlayer.loadSourceWithContext(app, track("a"))
        VrtAudioPlayer.loadSourceWithContext(app, reference)
        // While the reference is looked up, the track before it gets no further.
        val lookingUp = System.currentTimeMillis() + 500
        // idleUntil keeps the main looper running until 500 ms of wall-clock time have passed,
        // which falls inside the first lookup's one-second delay.
        idleUntil { System.currentTimeMillis() > lookingUp }
        VrtAudioPlayer.loadSourceWithContext(app, reference)
        idleUntil { states<VrtPlayerState.Play>().isNotEmpty() }

        // A Loaded for a, or a second Slow one, would fail this check. Only one load may ever
        // report Loaded.
        assertEquals(listOf("Slow one"), states<VrtPlayerState.Loaded>().map { it.mediaInfo?.title })
        assertTrue(events.none { it is VrtPlayerEvent.Error })
        slow.stop(0)
    }

    /** The queue the player published on its media session (Robolectric's MediaController can't read it). */
    private fun sessionQueue(): List<String?> {
        // Walks up from the session implementation's class until one declares mQueue, since the
        // field may sit on a superclass.
        val impl = PlayerTestSupport.sessionImpl(VrtAudioPlayer.mediaSession!!)
        var type: Class<*> = impl.javaClass
        while (type.declaredFields.none { it.name == "mQueue" }) type = type.superclass
        @Suppress("UNCHECKED_CAST")
        val queue = type.getDeclaredField("mQueue").apply { isAccessible = true }.get(impl) as List<MediaSessionCompat.QueueItem>?
        return queue.orEmpty().map { it.description.mediaId }
    }

    @Test
    fun playlistPlaysOnWithNextAndPrevious_mediaSessionQueueAndActionsFollow() {
        VrtAudioPlayer.setup(app)
        VrtAudioPlayer.addEventHandler(recorder)
        val tracks = listOf(track("a"), track("b"), track("c"))
        // The player is a process-wide singleton: another test may have turned playing on off.
        VrtAudioPlayer.setAutoPlayNextTrack(true)
        // autoPlay true starts the first track at once.
        VrtAudioPlayer.setPlaylist(Playlist(tracks), autoPlay = true)
        val controller = MediaControllerCompat(app, VrtAudioPlayer.mediaSession!!.sessionToken)
        idleUntil { states<VrtPlayerState.Play>().isNotEmpty() }
        // The queue's media ids are the tracks' raw URIs, in playlist order.
        assertEquals(tracks.map { it.mediaUri.rawUri }, sessionQueue())
        // Skipping to next is offered while the first of three tracks plays.
        assertTrue(controller.playbackState.actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT != 0L)

        // The track ends and the next one plays on.
        VrtAudioPlayer.seekToEnd()
        // Waits for Play with b's configuration, which shows the player moved on by itself after a
        // ended.
        idleUntil { events.any { it is VrtPlayerEvent.StateUpdated && it.state is VrtPlayerState.Play && it.configuration == tracks[1] } }
        val update = events.filterIsInstance<VrtPlayerEvent.PlaylistUpdate>().last()
        // count 3 and index 1 mean the second of three tracks, so there is both a next and a
        // previous track.
        assertEquals(listOf(3, 1), listOf(update.count, update.index))
        assertTrue(update.hasNext && update.hasPrevious)

        VrtAudioPlayer.nextTrack()
        // nextTrack changes the configuration at once, before the new track has loaded.
        assertEquals(tracks[2], VrtAudioPlayer.configuration)
        assertTrue(events.any { it is VrtPlayerEvent.Action && it.action == PlayerAction.NextTrack })
        // On the last track the skip-to-next action is withdrawn. The controller only sees this
        // after the session publishes a new state, hence the wait.
        idleUntil { controller.playbackState.actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT == 0L }
        // The active queue item id is the hash code of the raw URI, widened to Long.
        assertEquals(tracks[2].mediaUri.rawUri.hashCode().toLong(), controller.playbackState.activeQueueItemId)

        VrtAudioPlayer.previousTrack()
        assertEquals(tracks[1], VrtAudioPlayer.configuration)
        assertTrue(events.any { it is VrtPlayerEvent.Action && it.action == PlayerAction.PreviousTrack })

        // A track that is not in the playlist comes first in the queue; after the last track nothing follows.
        VrtAudioPlayer.loadSourceWithContext(app, track("x"))
        // x is not in the playlist, so the queue grows from 3 to 4 items with x first.
        idleUntil { sessionQueue().size == 4 }
        assertEquals(track("x").mediaUri.rawUri, sessionQueue().first())
        // With autoplay off, a plays to its end. Even after a further second of looper time, the
        // player stays on a instead of moving to b.
        VrtAudioPlayer.setAutoPlayNextTrack(false)
        VrtAudioPlayer.loadSourceWithContext(app, tracks[0])
        events.clear()
        idleUntil { states<VrtPlayerState.Ended>().isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(tracks[0], VrtAudioPlayer.configuration)
        // Play after the end plays the track again from its start.
        events.clear()
        // a lasts 4 s and had ended, so a TimeUpdate below 1.0 can only come from playing it again
        // from its start.
        VrtAudioPlayer.play()
        idleUntil { states<VrtPlayerState.Ended>().isNotEmpty() }
        assertTrue(events.any { it is VrtPlayerEvent.TimeUpdate && it.currentTime < 1.0 })
        // Restores the singleton's autoplay for later tests.
        VrtAudioPlayer.setAutoPlayNextTrack(true)
    }
}
