/*
 * Tests the screen that finishes a login in a WebView, driven by FakeLoginBff. start launches it
 * with a GigyaLoginSuccess and comma-separated scopes, runs the main looper until the WebView has
 * loaded a URL, and returns the activity and WebView. oidcLogin stands in for the page by calling
 * the "android" JavaScript interface, and each test then checks the loaded URL, the result handed
 * back or the stored login.
 */
package be.zaltator.login.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import be.zaltator.login.FakeLoginBff
import be.zaltator.login.core.VrtLogin
import be.zaltator.login.core.model.GigyaTokens
import be.zaltator.login.core.model.Result
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VrtFinishLoginTest {

    @Before
    fun setUp() = runBlocking {
        FakeLoginBff.init()
        // Logging out first lets pageErrorReturnsFailure show that nothing was stored.
        VrtLogin.logout()
    }

    private fun start(): Pair<VrtFinishLogin, WebView> {
        val intent = Intent(FakeLoginBff.application(), VrtFinishLogin::class.java)
            .putExtra("result", Result.GigyaLoginSuccess(GigyaTokens("uid-1", "sig-1", "123")))
            .putExtra("scopes", "openid,email")
        val activity = Robolectric.buildActivity(VrtFinishLogin::class.java, intent).setup().get()
        val webView = activity.binding.vrtloginFinishWebview
        // The URL is loaded asynchronously, so the main looper runs until the WebView shadow
        // reports one.
        FakeLoginBff.idleUntil { shadowOf(webView).lastLoadedUrl != null }
        return activity to webView
    }

    /** Plays the page's part: window.android.oidcLogin(json). */
    private fun WebView.oidcLogin(json: String) {
        val bridge = shadowOf(this).getJavascriptInterface("android")
        // isAccessible lets the method be called whatever its visibility.
        bridge.javaClass.getDeclaredMethod("oidcLogin", String::class.java).apply { isAccessible = true }.invoke(bridge, json)
    }

    @Test
    fun pageResultIsStoredAndReturned() {
        val (activity, webView) = start()
        val url = Uri.parse(shadowOf(webView).lastLoadedUrl)
        // Without its query, the loaded URL is the back end's "sso/login".
        assertEquals(FakeLoginBff.url + "sso/login", url.buildUpon().clearQuery().build().toString())
        assertEquals("uid-1", url.getQueryParameter("uid"))
        assertEquals("sig-1", url.getQueryParameter("uid_signature"))
        // The comma-separated scopes "openid,email" arrive space-separated.
        assertEquals("openid email", url.getQueryParameter("scope"))
        assertTrue(url.getQueryParameter("adobe_mc")!!.startsWith("MCMID="))

        // Once the page has finished, the WebView must be visible.
        shadowOf(webView).webViewClient.onPageFinished(webView, url.toString())
        assertEquals(View.VISIBLE, webView.visibility)

        // A success answer finishes the activity with RESULT_OK and a LoginComplete whose user
        // info comes from the ID token's claims.
        webView.oidcLogin(FakeLoginBff.loginResult(3600, "openid email", "page-refresh"))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent.getParcelableExtra<Result>("result") as Result.LoginComplete
        assertEquals("marketing-1", result.userInfo?.marketingId)
        // The same result is stored; the token is valid for 3600 s, so reading it back needs no
        // refresh.
        assertEquals(result, runBlocking { VrtLogin.getUserAndTokens() })
    }

    @Test
    fun pageErrorReturnsFailure() {
        val (activity, webView) = start()
        // The page's error text becomes the failure's exception message, and no login is stored.
        webView.oidcLogin("""{"success":false,"error":"consent refused"}""")
        val result = shadowOf(activity).resultIntent.getParcelableExtra<Result>("result") as Result.GeneralFailure
        assertEquals("consent refused", result.exception.message)
        assertFalse(runBlocking { VrtLogin.getUserAndTokens() } is Result.LoginComplete)
    }

    @Test
    fun cancelClosesTheLoginProcess() {
        val (activity, _) = start()
        // Cancel finishes the screen with RESULT_CLOSE_PROCESS instead of a result.
        activity.binding.vrtloginButtonCancel.performClick()
        assertEquals(VrtLoginActivity.RESULT_CLOSE_PROCESS, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }
}
