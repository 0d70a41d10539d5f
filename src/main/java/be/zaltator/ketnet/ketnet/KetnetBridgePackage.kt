package be.zaltator.ketnet.ketnet

import be.zaltator.ketnet.ketnet.AdobeExperienceBridgeModule.AdobeExperienceBridgeModule
import be.zaltator.ketnet.ketnet.apiClient.NativeAPIClient
import be.zaltator.ketnet.ketnet.notifications.PullNotifications
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * The app's own native modules for JS: the API base URL, pulled notifications and the analytics bridge.
 */
class KetnetBridgePackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(NativeAPIClient(reactContext), PullNotifications(reactContext), AdobeExperienceBridgeModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
