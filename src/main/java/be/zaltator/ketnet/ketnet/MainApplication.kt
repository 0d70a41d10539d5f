/*
 * Starts the Android application. On creation it loads native libraries, allows web content
 * debugging only in debuggable builds, creates the notification channel and sets up casting. It
 * then hands the application to Adobe Mobile, registers its extensions and configures them with an
 * app id. When EBA initializes, a media tracker for it is added to the player's event handler
 * registry. React Native runs with fixed settings: developer support off, new architecture off,
 * Hermes on, and the JS entry module "index".
 */
package be.zaltator.ketnet.ketnet

import android.app.Application
import android.content.pm.ApplicationInfo
import android.webkit.WebView
import be.zaltator.eba.Eba
import be.zaltator.eba.schemas.ContentBrand
import be.zaltator.ketnet.ketnet.notifications.NotificationScheduler
import be.zaltator.player.casting.VrtCastManager
import be.zaltator.player.core.EventHandlerFactoryRegistry
import be.zaltator.player.eba.EbaMediaTracker
import com.adobe.marketing.mobile.Analytics
import com.adobe.marketing.mobile.Assurance
import com.adobe.marketing.mobile.Identity
import com.adobe.marketing.mobile.Lifecycle
import com.adobe.marketing.mobile.Media
import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.Signal
import com.adobe.marketing.mobile.UserProfile
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.soloader.SoLoader
import com.reactnativevrteba.EbaApplication

class MainApplication : Application(), ReactApplication, EbaApplication {
    override fun getReactNativeHost(): ReactNativeHost = mReactNativeHost

    override fun onCreate() {
        super.onCreate()
        // React Native native code needs SoLoader to be initialized before it loads.
        SoLoader.init(this, false)
        // Web content can be inspected from a debugger only in a debuggable build.
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)

        NotificationScheduler.createNotificationChannel(this)

        VrtCastManager.setup(this)

        // our extension initialization code goes here
        MobileCore.setApplication(this)

        // An exception from registration or configuration is swallowed, so startup continues
        // without those extensions.
        try {
            // register you extensions here
            Media.registerExtension()
            Analytics.registerExtension()
            UserProfile.registerExtension()
            Identity.registerExtension()
            Lifecycle.registerExtension()
            Signal.registerExtension()
            Assurance.registerExtension()
            MobileCore.configureWithAppID("<adobe-launch-app-id>")
        } catch (e: Exception) {
        }
    }

    override fun onEbaInit(ebaInstance: Eba) {
        // Each tracker is tagged with the vrt content brand.
        EventHandlerFactoryRegistry.add(EbaMediaTracker(ebaInstance, ContentBrand.vrt, null))
    }

    /**
     * Property initializers run when the object is constructed, before onCreate, so
     * getReactNativeHost always returns this host.
     */
    private val mReactNativeHost: ReactNativeHost = object : DefaultReactNativeHost(this) {
        override fun getUseDeveloperSupport(): Boolean {
            return false
        }

        override val isNewArchEnabled: Boolean
            get() = false

        override fun getPackages(): List<ReactPackage> {
            // The autolinked packages come first, and the app's own bridge package is appended
            // after them.
            val packages = PackageList(this).packages
            packages.add(KetnetBridgePackage())

            return packages
        }

        override fun getJSMainModuleName(): String {
            return "index"
        }

        override val isHermesEnabled: Boolean?
            get() = true
    }
}
