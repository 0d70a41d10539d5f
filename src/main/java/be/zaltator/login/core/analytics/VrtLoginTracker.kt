/*
 * Reports page views and login or logout outcomes to Adobe Mobile Core, and keeps the marketing
 * identifier in sync through Identity. Each report merges VrtLogin.analyticsContext with
 * call-specific extras and fixed brand fields. appendAnalyticsIdToUrl asks Identity to decorate a
 * URL with visitor data, and falls back to the input URL.
 */
package be.zaltator.login.core.analytics

import android.util.Log
import be.zaltator.login.core.VrtLogin
import com.adobe.marketing.mobile.Identity
import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.VisitorID
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

internal object VrtLoginTracker {

    /**
     * The uri becomes the state name, and a title such as Login is sent as "VRT-profiel | Login".
     */
    fun trackPage(page: TrackablePage) {
        MobileCore.trackState(
            page.uri,
            VrtLogin.analyticsContext.enrichContextData(
                mapOf("page_title" to "VRT-profiel | ${page.title}")
            )
        )
    }

    fun trackUserLogin(marketingId: String?) {
        MobileCore.trackAction(
            TrackableAction.LOGIN_SUCCESS.action,
            VrtLogin.analyticsContext.enrichContextData()
        )
        // This runs after the action is sent. A null marketingId is synced as an empty string,
        // marked authenticated.
        Identity.syncIdentifier(
            "marketing_id",
            marketingId ?: "",
            VisitorID.AuthenticationState.AUTHENTICATED
        )
    }

    fun trackUserLogout(marketingId: String?) {
        MobileCore.trackAction(
            TrackableAction.LOGOUT_SUCCESS.action,
            VrtLogin.analyticsContext.enrichContextData()
        )
        // This is the same sync as on login, but marked logged out.
        Identity.syncIdentifier(
            "marketing_id",
            marketingId ?: "",
            VisitorID.AuthenticationState.LOGGED_OUT
        )
    }

    /**
     * The message travels under the error key. Later maps win in the merge, so it replaces any
     * context entry named error.
     */
    fun trackUserLoginFailure(message: String) {
        MobileCore.trackAction(
            TrackableAction.LOGIN_FAILURE.action,
            VrtLogin.analyticsContext.enrichContextData(
                mapOf("error" to message)
            )
        )
    }

    fun trackUserLogoutFailure(message: String) {
        MobileCore.trackAction(
            TrackableAction.LOGOUT_FAILURE.action,
            VrtLogin.analyticsContext.enrichContextData(
                mapOf("error" to message)
            )
        )
    }

    suspend fun appendAnalyticsIdToUrl(targetUrl: String): String {
        // Let's not wait for the Analytics callback, or the user's experience might get stuck
        val maybeUrlWithAnalyticsId = withTimeoutOrNull(1_000L) {
            // Cancellable, so the timeout ends the wait even when the callback never comes.
            suspendCancellableCoroutine { continuation ->
                try {
                    // The callback resumes the suspended coroutine with the URL that carries the
                    // visitor data.
                    Identity.appendVisitorInfoForURL(targetUrl) { urlWithAnalyticsId ->
                        continuation.resume(urlWithAnalyticsId)
                    }
                } catch (exception: Exception) {
                    Log.e(
                        "VrtLogin",
                        "Adobe Analytics was not set up, yet this is a REQUIREMENT for vrt-login"
                    )
                    // If the Identity call throws, the wait ends at once with the unchanged URL.
                    continuation.resume(targetUrl)
                }
            }
        }

        // Null means the one-second timeout passed first, so the caller still gets the unchanged
        // URL.
        return maybeUrlWithAnalyticsId ?: targetUrl
    }

    // Adds the extras and the fixed VRT brand, platform and SDK fields to the context data
    private fun Map<String, String>.enrichContextData(
        extras: Map<String, String> = mapOf()
    ): Map<String, String> =
        this + extras + mapOf(
            "page_contentbrand" to "vrt",
            "page_platform" to "app",
            "session_sdk" to "sdk5",
        )

}
