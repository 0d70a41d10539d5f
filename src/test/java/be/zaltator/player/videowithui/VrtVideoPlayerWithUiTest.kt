/*
 * Tests VrtVideoPlayerWithUi and VrtPlayerUiController inside a Robolectric ComponentActivity.
 * Buttons, taps and seek bar drags move the player, and the player's state shows in the controls.
 * Each test opens the view through open, which attaches the event recorder and runs the looper for
 * 300 ms. Looper time moves only when the main looper is idled, so each action is followed by idle
 * before it is checked. setUp resets cast and marks the process lifecycle resumed; tearDown takes
 * the activity down and resets cast again.
 */
package be.zaltator.player.videowithui

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.mediarouter.media.MediaRouter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import be.zaltator.mobile.lib.model.Env
import be.zaltator.player.PlayerTestSupport
import be.zaltator.player.casting.VrtCastManager
import be.zaltator.player.casting.controllers.VrtCastPlayerController
import be.zaltator.player.core.AdConfiguration
import be.zaltator.player.core.Configuration
import be.zaltator.player.core.EventHandler
import be.zaltator.player.core.MediaUri
import be.zaltator.player.core.MetaData
import be.zaltator.player.core.UiConfiguration
import be.zaltator.player.core.UiEnabled
import be.zaltator.player.core.VrtPlayerEvent
import be.zaltator.player.core.VrtPlayerState
import be.zaltator.player.core.VrtVideoPlayerController
import be.zaltator.player.ui.R
import be.zaltator.player.ui.PlayerUi
import be.zaltator.player.ui.VrtPlayerUiController
import be.zaltator.player.ui.elements.DSIcon
import be.zaltator.player.ui.elements.TopBottomButton
import be.zaltator.player.video.VrtVideoPlayer
import be.zaltator.player.video.model.VideoConfiguration
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.player.DurationChangeEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TextTrackDescription
import com.valsafen.android.api.source.TypedSource
import java.time.Duration
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class VrtVideoPlayerWithUiTest {
    /**
     * A copy-on-write list, so events appended from another thread while a test iterates it don't
     * break the iteration.
     */
    private val events = CopyOnWriteArrayList<VrtPlayerEvent>()
    private val handler = object : EventHandler {
        override fun handle(event: VrtPlayerEvent, configuration: Configuration) {
            events += event
        }
    }
    private lateinit var activity: ComponentActivity

    private lateinit var host: ActivityController<ComponentActivity>
    /**
     * The process lifecycle, cast to LifecycleRegistry so that tests can set its state by hand.
     */
    private val process get() = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry

    @Before
    fun setUp() {
        // Licence and analytics requests of the SDK go to a closed port on this machine.
        System.setProperty("valsafen.hosts", listOf("license", "licensing", "validate").joinToString(",") { "$it.vendor.example=127.0.0.1:9" })
        PlayerTestSupport.resetCast()
        VrtCastManager.setup(RuntimeEnvironment.getApplication())
        // The app's activity theme: the cast button needs an AppCompat theme.
        host = Robolectric.buildActivity(ComponentActivity::class.java)
        host.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_DayNight_NoActionBar)
        // setup takes the activity through create, start and resume.
        activity = host.setup().get()
        process.currentState = Lifecycle.State.RESUMED
    }

    @After
    fun tearDown() {
        host.pause().stop().destroy()
        PlayerTestSupport.resetCast()
    }

    /**
     * Returns the view once it is the activity's content and the looper has run for 300 ms.
     */
    private fun open(url: String, ui: UiConfiguration = UiConfiguration()): VrtVideoPlayerWithUi {
        val config = VideoConfiguration(MediaUri(url), Env.Production, "ref", ui, metaData = MetaData(title = "Clip"))
        return VrtVideoPlayerWithUi(activity, config).also {
            it.addEventHandler(handler)
            activity.setContentView(it)
            idle(300)
        }
    }

    /**
     * Runs the main-looper tasks due within the given time; with 0, only those already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Fails the test if the view has no click listener, because performClick then returns false.
     */
    private fun VrtVideoPlayerWithUi.click(id: Int) {
        assertTrue(findViewById<View>(id).performClick())
        idle()
    }

    /**
     * Sends a down and an up 10 ms apart at height 10 straight to the view. Two calls in a row
     * make a double tap.
     */
    private fun tap(view: View, x: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 10f, 0))
        idle()
    }

    @Test
    fun controlsDriveThePlayerAndShowItsState() {
        val view = open(ALLOWED)
        val player = view.playerController as VrtVideoPlayer
        val playPause = view.findViewById<View>(R.id.play_pause_large)
        // Each control must be shown, with its resource name as the failure message.
        listOf(R.id.play_pause_large, R.id.forward, R.id.backward, R.id.seek_bar, R.id.mute_unmute_button,
            R.id.full_screen_button, R.id.pip_button, R.id.restart_button, R.id.video_title, R.id.media_route_button).forEach {
            assertTrue(view.resources.getResourceName(it), view.findViewById<View>(it).isShown)
        }
        assertEquals("Play", playPause.contentDescription)

        view.click(R.id.play_pause_large)
        assertFalse(player.isPaused())
        assertTrue(events.any { it is VrtPlayerEvent.StateUpdated && it.state is VrtPlayerState.Play })
        assertEquals("Pause", playPause.contentDescription)

        view.click(R.id.forward)
        // The forward step is 15 s and the button shows it as +15; backward from 15 s lands at 0.
        assertEquals(15.0, player.currentTime(), 0.0)
        assertEquals("+15", view.findViewById<be.zaltator.player.ui.elements.ForwardBackwardButton>(R.id.forward).label)
        view.click(R.id.backward)
        assertEquals(0.0, player.currentTime(), 0.0)

        // A double tap on the right half seeks forward, on the left half backward.
        val ui = view.uiController.view
        // Two taps at three quarters of the width seek +15 s. idle(500) then separates this pair
        // in time from the next one.
        tap(ui, ui.width * 0.75f); tap(ui, ui.width * 0.75f)
        assertEquals(15.0, player.currentTime(), 0.0)
        idle(500)
        tap(ui, ui.width * 0.25f); tap(ui, ui.width * 0.25f)
        assertEquals(0.0, player.currentTime(), 0.0)

        view.click(R.id.mute_unmute_button)
        assertTrue(player.isMuted)
        assertTrue(events.any { it is VrtPlayerEvent.VolumeChanged && it.isMuted })
        assertEquals(DSIcon.Volume, view.findViewById<TopBottomButton>(R.id.mute_unmute_button).icon)

        // The user drags the seek bar to 42 s.
        val seekBar = view.findViewById<SeekBar>(R.id.seek_bar)
        // A separate SeekBar carries the dragged progress. With a max of 100 000, a progress of 42
        // 000 becomes 42 s, so the bar counts milliseconds.
        val dragged = SeekBar(activity).apply { max = 100_000; progress = 42_000 }
        // The listener is called directly, in the order a drag calls it: start, change from the
        // user, stop.
        shadowOf(seekBar).onSeekBarChangeListener.run {
            onStartTrackingTouch(dragged)
            onProgressChanged(dragged, 42_000, true)
            onStopTrackingTouch(dragged)
        }
        assertEquals(42.0, player.currentTime(), 0.0)
        // The time label is read only after 600 ms of looper time.
        idle(600)
        assertEquals("0:42", view.findViewById<TextView>(R.id.current_time_text).text.toString())

        view.click(R.id.restart_button)
        assertEquals(0.0, player.currentTime(), 0.0)

        view.click(R.id.play_pause_large)
        assertTrue(player.isPaused())
        assertEquals("Play", playPause.contentDescription)
        assertFalse(events.any { it is VrtPlayerEvent.Error })

        // A source with subtitles: the button shows; tapping it turns them on, and again off.
        player.player.setSource(SourceDescription(listOf(TypedSource(ALLOWED)), listOf(TextTrackDescription("$ALLOWED.vtt"))))
        idle()
        val subtitles = view.findViewById<TopBottomButton>(R.id.subtitles_button)
        assertTrue(subtitles.isShown && !subtitles.active)
        // Reads the latest visibility event, so each check sees the effect of the click just
        // before it.
        val visible = { events.filterIsInstance<VrtPlayerEvent.TextTrackVisibilityChanged>().last().isVisible }
        view.click(R.id.subtitles_button)
        assertTrue(subtitles.active && player.hasActiveTextTracks() && visible())
        view.click(R.id.subtitles_button)
        assertFalse(subtitles.active || player.hasActiveTextTracks() || visible())

        // While the controls are hidden for an ad, text tracks that come don't show the button.
        val playerUi = view.uiController.view as PlayerUi
        playerUi.hideControlsForAds = true
        playerUi.hasTextTracks = true
        assertFalse(subtitles.isShown)
    }

    @Test
    fun aStreamThatTurnsOutLiveShowsTheLiveIndicator() {
        // The player that open created is reused; the controller below wraps it with a livestream
        // flag the test can switch.
        val player = open(ALLOWED).playerController as VrtVideoPlayer
        var live = false
        // Delegates everything to player except isLivestream, which reads live.
        val controls = VrtPlayerUiController(activity, object : VrtVideoPlayerController by player {
            override val isLivestream get() = live
        }, activity.lifecycleScope, UiConfiguration(), null)
        activity.setContentView(controls.view)
        idle()
        val indicator = controls.view.findViewById<View>(R.id.live_indicator)
        assertFalse(indicator.isShown)

        live = true
        // An infinite duration change arrives after live turned true, and the indicator must then
        // show.
        player.player.dispatchEvent(object : DurationChangeEvent {
            override val duration = Double.POSITIVE_INFINITY
            override fun getType() = PlayerEventTypes.DURATIONCHANGE
            override fun getDate() = Date()
        })
        assertTrue(indicator.isShown)
        controls.destroy()
    }

    @Test
    fun aSourceTheLicenceDoesNotAllowEndsInTheLicenceError() {
        // A host other than the one in ALLOWED.
        val view = open("https://cdn.other.example/clip.m3u8")
        // Waits up to 10 s, longer than the default.
        PlayerTestSupport.idleUntil(10_000) { events.any { it is VrtPlayerEvent.Error } }
        val error = events.filterIsInstance<VrtPlayerEvent.Error>().first()
        assertEquals(ErrorCode.LICENSE_INVALID_SOURCE, (error.exception as ValsaFenException).code)
        // After the licence error, play has no effect: the player stays paused.
        view.playerController.play()
        idle()
        assertTrue(view.playerController.isPaused())
    }

    @Test
    fun anAdWithoutATagUrlEndsInAnError() {
        // The ad has a null url, and the error carries exactly the message checked below.
        val config = VideoConfiguration(MediaUri(ALLOWED), Env.Production, "ref", ad = AdConfiguration(url = null))
        VrtVideoPlayer(activity, config, true).addEventHandler(handler)
        idle()
        assertEquals("Ad configured without a tag URL", events.filterIsInstance<VrtPlayerEvent.Error>().single().error)
    }

    @Test
    fun fullscreenOpensThePopoutWithTheControlsAndComesBack() {
        // With ShowUiOnlyInFullscreen, the controls container is hidden while inline.
        val view = open(ALLOWED, UiConfiguration(enabled = UiEnabled.ShowUiOnlyInFullscreen))
        val player = view.playerController as VrtVideoPlayer
        assertFalse(view.findViewById<View>(R.id.container).isShown)

        player.toggleFullscreen()
        // Robolectric records the started intent rather than starting it, so the test builds the
        // pop-out activity from that intent.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PopoutPlayerActivityWithUi::class.java.name, intent.component?.className)
        val popout = Robolectric.buildActivity(PopoutPlayerActivityWithUi::class.java, intent).setup()
        idle(300)
        val root = popout.get().findViewById<View>(android.R.id.content)
        // Walks up from the player's parent to the pop-out's content root, which shows the player
        // view moved into the pop-out.
        assertSame(root, generateSequence(player.parent as View?) { it.parent as? View }.first { it === root })
        assertTrue(player.isFullscreen)
        assertTrue(root.findViewById<View>(R.id.container).isShown)
        assertTrue(root.findViewById<TopBottomButton>(R.id.full_screen_button).active)
        // The pop-out is handed no cast button, so none shows.
        assertFalse(root.findViewById<View>(R.id.media_route_button).isShown)

        // The fullscreen button in the pop-out finishes it. Once it is destroyed, the player is
        // back in its original view.
        assertTrue(root.findViewById<View>(R.id.full_screen_button).performClick())
        assertTrue(popout.get().isFinishing)
        popout.pause().stop().destroy()
        assertFalse(player.isFullscreen)
        assertSame(view, player.parent)
    }

    @Test
    fun aCastSessionMovesPlaybackToTheCastControllerAndBackWithoutAutoplay() {
        val view = open(ALLOWED)
        view.playerController.play()
        idle()
        val router = MediaRouter.getInstance(activity)
        // Selecting the first route that is neither default nor Bluetooth starts a cast session.
        router.routes.first { !it.isDefaultOrBluetooth }.select()
        idle(100)
        assertTrue(view.playerController is VrtCastPlayerController)
        assertTrue((view.uiController.view.findViewById<View>(R.id.cast_text)).isShown)

        // Ending the session brings back a local VrtVideoPlayer that stays paused, even though it
        // was playing before, and that keeps its configuration.
        VrtCastManager.instance.endCastSession(true)
        idle(100)
        val player = view.playerController
        assertTrue(player is VrtVideoPlayer)
        assertTrue(player.isPaused())
        assertNotNull(player.configuration)
    }

    private companion object {
        /**
         * The stream URL that the licence accepts; most tests open it.
         */
        const val ALLOWED = "https://cdn.vendor.example/clip.m3u8"
    }
}
