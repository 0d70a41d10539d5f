/*
 * Drives VrtAudioPlayerBrowserService directly, the way a media browser client would. A local
 * server provides a catalogue JSON and two 1 s WAV files. VrtMediaBrowserDelegate.configure points
 * both the car API and the media services at that server. The test checks which callers get a
 * root, browses the root and one category, then plays items through the callback of the player's
 * media session. It ends by clearing the player singleton and its browser delegate.
 */
package be.zaltator.player.audio.mediabrowser

import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.session.MediaSessionCompat
import androidx.media.CollectingResult
import be.zaltator.mobile.lib.model.Env
import be.zaltator.player.PlayerTestSupport
import be.zaltator.player.PlayerTestSupport.idleUntil
import be.zaltator.player.PlayerTestSupport.url
import be.zaltator.player.audio.VrtAudioPlayer
import be.zaltator.player.audio.VrtAudioPlayerBrowserService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VrtMediaBrowserTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * onLoadChildren may answer later, so the main looper runs until the collected result has been
     * set.
     */
    private fun children(service: VrtAudioPlayerBrowserService, parentId: String): List<MediaItem> {
        val result = CollectingResult<MutableList<MediaItem>>()
        service.onLoadChildren(parentId, result)
        idleUntil { result.value != null }
        return result.value!!
    }

    @Test
    fun browserServiceGivesAKnownCallerTheCarItemsAndPlaysFromIdAndFromSearch() {
        PlayerTestSupport.installRawAudioDecoder()
        val routes = mutableMapOf("/a.wav" to PlayerTestSupport.wav(1.0), "/b.wav" to PlayerTestSupport.wav(1.0))
        val server = PlayerTestSupport.serve(routes)
        // The root holds a category with two playable tracks and a top-level item that carries a
        // media reference instead of a URL.
        routes["/ketnet/items"] = """{"items":[
            {"id":"cat-1","title":"Stories","items":[
                {"id":"t-1","title":"Bedtime story","subtitle":"Episode 1","url":"${server.url("/a.wav")}"},
                {"id":"t-2","title":"Morning song","subtitle":"Episode 2","url":"${server.url("/b.wav")}"}]},
            {"id":"t-3","title":"Radio","mediaReference":"radio-1"}]}""".toByteArray()
        VrtMediaBrowserDelegate.configure(
            app, CarApiBrand.Ketnet, CarApiEnv.Local(server.url("/")), Env.Local(server.url("/")), "ketnet", "ketnet", null
        )
        val service = Robolectric.buildService(VrtAudioPlayerBrowserService::class.java).create().get()
        val car = "com.google.android.projection.gearhead"
        // Only uid 10 123 is given the car package. onGetRoot therefore has to match package and
        // uid together to accept a caller.
        shadowOf(app.packageManager).setPackagesForUid(10_123, car)

        assertEquals("root_id", service.onGetRoot(car, 10_123, null)?.rootId)
        assertNull(service.onGetRoot("com.example.unknown", 10_124, null))
        // A listed package name from another uid is not the car.
        assertNull(service.onGetRoot(car, 10_124, null))

        val root = children(service, "root_id")
        // An item with nested items is browsable; t-3 has none, so it is not.
        assertEquals(listOf("cat-1" to true, "t-3" to false), root.map { it.mediaId to it.isBrowsable })
        assertEquals(listOf("Bedtime story", "Morning song"), children(service, "cat-1").map { it.description.title.toString() })

        // The car plays through the player's media session.
        val impl = PlayerTestSupport.sessionImpl(VrtAudioPlayer.mediaSession!!)
        // getCallback is called reflectively on the session implementation to reach the callback
        // the player registered.
        val session = impl.javaClass.getMethod("getCallback").invoke(impl) as MediaSessionCompat.Callback
        session.onPlayFromMediaId("t-2", null)
        // Waits until t-2 is the current configuration and its playback has moved past 0.
        idleUntil { VrtAudioPlayer.configuration?.analyticsReference == "t-2" && VrtAudioPlayer.currentTime() > 0 }
        // Items started from the browser carry page_platform car in their context.
        assertEquals("car", VrtAudioPlayer.configuration!!.context!!["page_platform"])
        // t-1 comes before t-2 in the same category, so skipping back from t-2 lands on t-1.
        session.onSkipToPrevious()
        assertEquals("t-1", VrtAudioPlayer.configuration!!.analyticsReference)

        // The query Morning matches the title Morning song, which is t-2.
        session.onPlayFromSearch("Morning", null)
        idleUntil { VrtAudioPlayer.configuration?.analyticsReference == "t-2" }

        VrtAudioPlayer.setPlaylist(null, false)
        VrtAudioPlayer.destroy()
        VrtAudioPlayer.setMediaBrowserDelegate(null)
        server.stop(0)
    }
}
