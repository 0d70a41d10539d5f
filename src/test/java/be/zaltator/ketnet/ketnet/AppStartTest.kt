/*
 * Boots the app under Robolectric the way a launcher would and checks what start-up left behind.
 * The checks cover the application class, its notification channel, the cast manager, the web
 * debugging flag, the Adobe configure line, the React packages with the native module names they
 * list, and the launcher activity attached to a window. A summary is printed at the end.
 */
package be.zaltator.ketnet.ketnet

import android.app.NotificationManager
import be.zaltator.player.casting.VrtCastManager
import com.facebook.react.ReactApplication
import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.shell.MainReactPackage
import com.wellerel.audio.RNVrtAudioPlayer
import com.wellerel.audio.endCastWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * The start (README): Android creates the application named in the manifest, then a launcher starts
 * the MAIN/LAUNCHER activity. Prints what started.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowDebuggingWebView::class])
class AppStartTest {

    @Test
    fun startsLikeALauncher() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApplication)
        // A channel with this id must exist. Otherwise channel is null and reading its importance
        // fails.
        val channel = app.getSystemService(NotificationManager::class.java).getNotificationChannel("CHANNEL_GENERAL_2021_05")
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        assertNotNull(VrtCastManager.getInstance())
        // The app as installed is no debuggable build: its web content can't be inspected.
        assertFalse(ShadowDebuggingWebView.debuggingEnabled!!)
        // last picks the final configure line if start-up logged more than one.
        val adobe = ShadowLog.getLogsForTag("AdobeMobileCore").map { it.msg }.last { it.startsWith("configure") }
        assertEquals("configure <adobe-launch-app-id> extensions " +
            "[Media, Analytics, UserProfile, Identity, Lifecycle, Signal, Assurance]", adobe)

        val packages = (app as ReactApplication).reactNativeHost.reactInstanceManager.packages
        // MainReactPackage is expected at index 1, not 0, and KetnetBridgePackage must be the last
        // package.
        assertTrue(packages[1] is MainReactPackage)
        assertTrue(packages.last() is KetnetBridgePackage)
        // The core packages make their modules lazily, by name; the others list theirs.
        val nativeModules = packages.filter { it !is TurboReactPackage }.flatMap { it.createNativeModules(ReactApplicationContext(app)) }
        nativeModules.filterIsInstance<RNVrtAudioPlayer>().forEach { it.endCastWrapper() }
        val modules = nativeModules.map { it.name }
        // The names follow package order, then each package's own module list.
        assertEquals(listOf("RNVrtAudioPlayer", "VrtEba", "NativeAPIClient", "PullNotifications", "AdobeExperienceBridge"), modules)

        // Resolves the manifest's MAIN/LAUNCHER activity; it is null if none is declared.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup runs the activity through create, start and resume and makes it visible, which
        // attaches its decor view.
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        assertTrue(activity.window.decorView.isAttachedToWindow)

        // Output only: nothing in this text is asserted.
        println("""
            |Started under Robolectric (Android ${android.os.Build.VERSION.SDK_INT}):
            |  application  ${app.javaClass.name}: channel "${channel.name}" (importance ${channel.importance}), cast manager set up,
            |               Adobe: $adobe
            |  React host   packages ${packages.map { it.javaClass.simpleName }}
            |               modules $modules
            |  activity     ${activity.javaClass.name} from ${launch.action}/${launch.categories}, resumed
            |  JS screen    not run: React Native's JavaScript engine has no build for this machine
            """.trimMargin())
    }
}
