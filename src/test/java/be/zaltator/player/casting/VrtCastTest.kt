/*
 * Checks that VrtAudioPlayerWithCast hands playback to VrtCastPlayerController while a cast
 * session is open, and back to VrtAudioPlayer when it ends. PlayerTestSupport.resetCast gives each
 * test a fresh cast setup whose route MediaRouter lists. The process lifecycle is moved to
 * ON_START by hand; the second test does this only after the session has started. Events from
 * VrtCastManager land in castEvents. The remote client's position, media info and the session's
 * received messages are read back to check what the device was sent.
 */
package be.zaltator.player.casting

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.mediarouter.media.MediaRouter
import be.zaltator.player.PlayerTestSupport
import be.zaltator.player.PlayerTestSupport.idleUntil
import be.zaltator.player.PlayerTestSupport.url
import be.zaltator.player.audio.VrtAudioPlayer
import be.zaltator.player.audio.VrtAudioPlayerWithCast
import be.zaltator.player.audio.model.AudioConfiguration
import be.zaltator.player.casting.controllers.VrtCastPlayerController
import be.zaltator.player.core.ChromecastConfig
import be.zaltator.player.core.ChromecastSkin
import be.zaltator.player.core.MediaUri
import be.zaltator.player.core.MetaData
import com.google.android.gms.cast.MediaStatus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VrtCastTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A fresh list for each test, since JUnit creates a new test instance per method.
     */
    private val castEvents = mutableListOf<VrtCastEvent>()

    @Test
    fun castRouteMovesPlaybackToTheCastControllerAndEndingTheSessionBringsItBack() {
        PlayerTestSupport.installRawAudioDecoder()
        // Both files last 4 s, so 1.2 s of local play fits well within them.
        val server = PlayerTestSupport.serve(mapOf("/long.wav" to PlayerTestSupport.wav(4.0), "/js.wav" to PlayerTestSupport.wav(4.0)))
        PlayerTestSupport.resetCast()
        VrtCastManager.setup(app)
        // The app comes to the foreground: the cast manager starts following sessions.
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_START)
        val manager = VrtCastManager.instance
        val handler = VrtCastEventHandler { castEvents += it }
        manager.addEventHandler(handler)
        val player = VrtAudioPlayerWithCast(app)
        val config = AudioConfiguration(
            MediaUri(server.url("/long.wav")), MetaData(title = "Long"), chromecastConfig = ChromecastConfig(skin = ChromecastSkin.VRTMAX)
        )
        VrtAudioPlayer.setup(app)
        player.loadSourceWithContext(app, config)
        // Local play runs past 1.2 s and is then paused, so the position handed to the cast device
        // is fixed.
        idleUntil { VrtAudioPlayer.currentTime() >= 1.2 }
        player.playerController.pause()
        val localPosition = VrtAudioPlayer.currentTime()

        // The stand-in's cast route, found the way a cast button finds it.
        val route = MediaRouter.getInstance(app).routes.first { it.supportsControlCategory("com.google.android.gms.cast.CATEGORY_CAST") }
        // Connecting switches player.playerController to the cast controller, which the cast on
        // the next lines relies on.
        manager.connectToDevice(route.id, app)
        assertEquals(listOf(VrtCastEvent.SessionStarting, VrtCastEvent.SessionStarted), castEvents.take(2))
        assertTrue(manager.isConnected)
        val cast = player.playerController as VrtCastPlayerController
        val client = manager.remoteMediaClient!!
        assertEquals(config.mediaUri.rawUri, client.mediaInfo!!.contentId)
        // Resumed at the local position, in whole seconds.
        assertEquals(localPosition.toLong() * 1000, client.approximateStreamPosition)
        assertTrue(client.isPlaying)
        // An audio configuration sends the media type AUDIO in customData.
        assertEquals(ChromecastMediaTypeAudio, client.mediaInfo!!.customData!!.getString("mediaType"))
        // The skin message went to the device.
        val skin = manager.castSession!!.receivedMessages.single()
        assertEquals("urn:x-cast:be.zaltator.cast.skin", skin[0])
        assertEquals("vrtmax", JSONObject(skin[1]).getString("skin"))
        assertEquals("Chromecast", JSONObject(skin[1]).getString("deviceName"))

        // Remote controls.
        cast.pause()
        assertTrue(cast.isPaused())
        assertTrue(castEvents.any { it is VrtCastEvent.RemoteMediaClientStateUpdated && it.state == VrtRemoteMediaClientState.Paused })
        cast.setCurrentTime(2.0)
        cast.volume = 0.5f
        cast.isMuted = true
        cast.playbackSpeed = 2.0
        // Each setting is read back from the controller: position 2.0, volume 0.5, speed 2.0.
        assertEquals(listOf(2.0, 0.5, 2.0), listOf(cast.currentTime(), cast.volume.toDouble(), cast.playbackSpeed))
        assertTrue(cast.isMuted)
        cast.togglePlayPause()
        // Resuming from 2 s, progress must reach 4000 ms, and the client must still report playing
        // afterwards.
        idleUntil { castEvents.any { it is VrtCastEvent.ProgressUpdate && it.progressMs >= 4000 } }
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, manager.mediaStatus!!.playerState)

        // A seek asked for while nothing plays applies to the next load.
        cast.stop()
        // After stop, the 1.5 s seek is kept and becomes the start of the next load: 1.5 s gives
        // 1500 ms.
        cast.setCurrentTime(1.5)
        cast.loadSource(config.copy(mediaUri = MediaUri(server.url("/other.wav")), chromecastConfig = null))
        assertEquals(1500L, client.approximateStreamPosition)
        cast.loadSource(config)

        // Ending the session brings playback back to the local player.
        manager.endCastSession(true)
        // RemoteMediaClientStateUpdated events may follow SessionEnded, so they are skipped when
        // finding the last event.
        assertEquals(VrtCastEvent.SessionEnded, castEvents.last { it !is VrtCastEvent.RemoteMediaClientStateUpdated })
        assertFalse(manager.isConnected)
        // An identity check: the controller is the singleton again, with the same media loaded,
        // and it goes on playing.
        assertTrue(player.playerController === VrtAudioPlayer)
        assertEquals(config.mediaUri.rawUri, VrtAudioPlayer.configuration!!.mediaUri.rawUri)
        idleUntil { VrtAudioPlayer.currentTime() > 0.5 }

        // A track as JS loads it, with no cast configuration, also goes on at the local position.
        player.loadSourceWithContext(app, AudioConfiguration(MediaUri(server.url("/js.wav")), MetaData(title = "JS")))
        idleUntil { VrtAudioPlayer.currentTime() >= 1.2 }
        player.playerController.pause()
        val jsPosition = VrtAudioPlayer.currentTime()
        manager.connectToDevice(route.id, app)
        // The same whole-second truncation applies as for the first handover.
        assertEquals(jsPosition.toLong() * 1000, manager.remoteMediaClient!!.approximateStreamPosition)
        manager.endCastSession(true)

        player.destroy()
        manager.removeEventHandler(handler)
        server.stop(0)
    }

    @Test
    fun aSessionStartedInTheBackgroundReportsPlaybackOnceTheAppComesBack() {
        PlayerTestSupport.resetCast()
        VrtCastManager.setup(app)
        val manager = VrtCastManager.instance
        val handler = VrtCastEventHandler { castEvents += it }
        manager.addEventHandler(handler)
        // The app is in the background when the session starts, and then comes to the foreground.
        val route = MediaRouter.getInstance(app).routes.first { it.supportsControlCategory("com.google.android.gms.cast.CATEGORY_CAST") }
        // The session starts before ON_START, while the process lifecycle has not yet started.
        manager.connectToDevice(route.id, app)
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_START)
        assertTrue(manager.isConnected)

        val config = AudioConfiguration(MediaUri("http://127.0.0.1/a.wav"), MetaData(title = "A"))
        // A controller built directly on the open session must report Playing once the app has
        // come to the foreground.
        VrtCastPlayerController(config).loadSource(config)
        assertTrue(castEvents.any { it is VrtCastEvent.RemoteMediaClientStateUpdated && it.state == VrtRemoteMediaClientState.Playing })
        manager.endCastSession(true)
        manager.removeEventHandler(handler)
    }

    private companion object {
        /**
         * The media type expected in customData for an audio configuration.
         */
        const val ChromecastMediaTypeAudio = "AUDIO"
    }
}
