/*
 * A React Native native module, reached from JavaScript under the name "AdobeExperienceBridge",
 * that passes calls through to the Adobe Mobile SDK's MobileCore, Analytics and Identity APIs.
 * String arguments from JavaScript are mapped to SDK enums, with a fallback value for anything
 * unrecognised. ReadableMap payloads are flattened to string maps by MapUtils.toStringMap. The
 * methods that take a Promise resolve it later, from inside the SDK callback.
 * initializeVrtPlayerTracking connects the player library to the shared media tracker object, and
 * the module itself enforces no order between these calls.
 */
package be.zaltator.ketnet.ketnet.AdobeExperienceBridgeModule

import android.content.Context
import be.zaltator.ketnet.ketnet.Utils.MapUtils
import be.zaltator.ketnet.ketnet.VrtNuAdobeMediaTracker.VrtNuAdobeMediaTracker
import be.zaltator.player.core.EventHandler
import be.zaltator.player.core.EventHandlerFactory
import be.zaltator.player.core.EventHandlerFactoryRegistry
import be.zaltator.player.core.VrtPlayerController
import com.adobe.marketing.mobile.Analytics
import com.adobe.marketing.mobile.Identity
import com.adobe.marketing.mobile.LoggingMode
import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.VisitorID
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

class AdobeExperienceBridgeModule(reactContext: ReactApplicationContext?) :
    ReactContextBaseJavaModule(reactContext) {

    @ReactMethod
    fun configureWithAppId(appId: String?) {
        // The app id is passed through unchanged, including null.
        MobileCore.configureWithAppID(appId)
    }

    @ReactMethod
    fun start() {
        // The completion callback is empty, so JavaScript gets no signal when start finishes.
        MobileCore.start() {}
    }

    @ReactMethod
    fun setLogLevel(logLevel: String?) {
        // Null or unrecognised strings, such as "INFO", fall back to ERROR, the same level as
        // "ERROR" itself.
        val logLevelMode: LoggingMode = when(logLevel) {
            "DEBUG" -> LoggingMode.DEBUG
            "ERROR" -> LoggingMode.ERROR
            "VERBOSE" -> LoggingMode.VERBOSE
            "WARNING" -> LoggingMode.WARNING
            else -> LoggingMode.ERROR
        }

        MobileCore.setLogLevel(logLevelMode);
    }

    @ReactMethod
    fun getVisitorIdentifier(promise: Promise) {
        // The promise resolves only when the SDK invokes this callback, so the JavaScript side
        // waits on the SDK rather than on this method returning.
        Analytics.getVisitorIdentifier { identifier ->
            promise.resolve(identifier)
        }
    }

    @ReactMethod
    fun getExperienceCloudId(promise: Promise) {
        Identity.getExperienceCloudId { identifier ->
            promise.resolve(identifier)
        }
    }

    @ReactMethod
    fun syncIdentifiersWithAuthState(identifiers: ReadableMap?, authenticationState: String?) {
        // Null or any other string maps to UNKNOWN, for example "LOGGED_IN" becomes UNKNOWN.
        val authenticationStateEnum: VisitorID.AuthenticationState = when (authenticationState) {
            "AUTHENTICATED" -> VisitorID.AuthenticationState.AUTHENTICATED
            "LOGGED_OUT" -> VisitorID.AuthenticationState.LOGGED_OUT
            else -> VisitorID.AuthenticationState.UNKNOWN
        }
        val identifiersMap: Map<String, String> = MapUtils.toStringMap(identifiers)
        Identity.syncIdentifiers(identifiersMap, authenticationStateEnum)
    }

    @ReactMethod
    fun trackAction(action: String?, data: ReadableMap?) {
        MobileCore.trackAction(action, MapUtils.toStringMap(data));
    }

    @ReactMethod
    fun trackState(state: String?, data: ReadableMap?) {
        MobileCore.trackState(state, MapUtils.toStringMap(data));
    }

    @ReactMethod
    fun initializeVrtPlayerTracking() {
        EventHandlerFactoryRegistry.add(object: EventHandlerFactory {
            // The context and player are ignored, so every player gets the same singleton tracker
            // and with it the same Adobe media session state.
            override fun create(context: Context, player: VrtPlayerController): EventHandler {
                return VrtNuAdobeMediaTracker
            }
        })
    }

    override fun getName(): String {
        // JavaScript looks the module up under this name, as in
        // NativeModules.AdobeExperienceBridge.
        return "AdobeExperienceBridge"
    }
}
