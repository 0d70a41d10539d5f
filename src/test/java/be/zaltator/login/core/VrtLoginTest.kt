/*
 * Tests VrtLogin's stored session, token refresh, scope extension, page URLs, logout and account
 * calls against FakeLoginBff. Each test starts with init and logout, so no login stored by an
 * earlier test carries over. store writes a LoginComplete directly, with a token expiring after
 * the given seconds and a chosen refresh token, which selects how the fake back end answers a
 * refresh. The assertions expect stateChanges.first() to give the last stored result, or null
 * after logout.
 */
package be.zaltator.login.core

import be.zaltator.login.FakeLoginBff
import be.zaltator.login.core.model.LoginRequiredException
import be.zaltator.login.core.model.Result
import be.zaltator.login.userservices.model.VrtLoginResult
import be.zaltator.login.userservices.model.VrtTokens
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VrtLoginTest {

    @Before
    fun setUp() = runBlocking {
        FakeLoginBff.init()
        VrtLogin.logout()
    }

    /**
     * The default scope "openid profile" matches what the fake's refresh answer stores.
     */
    private fun store(expiresInSeconds: Long, refreshToken: String, scope: String = "openid profile") =
        VrtLogin.persistLoginComplete(
            Result.LoginComplete(VrtLoginResult(true, VrtTokens(FakeLoginBff.idToken(expiresInSeconds, scope), refreshToken, null, scope), null))
        )

    @Test
    fun sessionAndTokens() = runBlocking {
        // Nothing is stored yet, so this is a failure.
        assertTrue(VrtLogin.getUserAndTokens() is Result.GeneralFailure)

        // The fake answers autologin with refresh token "auto" and the requested scope; the ID
        // token's claims give marketing id "marketing-1".
        val auto = VrtLogin.autoLogin(FakeLoginBff.idToken(60, "openid"))
        assertTrue(auto is Result.LoginComplete)
        val stored = VrtLogin.getUserAndTokens() as Result.LoginComplete
        assertEquals("auto", stored.tokens.refreshToken)
        assertEquals("marketing-1", stored.userInfo?.marketingId)
        assertEquals(stored, VrtLogin.stateChanges.first())

        // Expired tokens are refreshed through the back end and stored.
        store(-60, "r1")
        // The stored token expired 60 s ago, so this call refreshes: "r1" comes back as
        // "refreshed-r1" with a token valid for 3600 s.
        val refreshed = VrtLogin.getUserAndTokens() as Result.LoginComplete
        assertEquals("refreshed-r1", refreshed.tokens.refreshToken)
        assertFalse(refreshed.tokens.isExpired)
        // Read without refreshing, the stored login is already the refreshed one, so the refresh
        // result was persisted.
        assertEquals("refreshed-r1", (VrtLogin.getUserAndTokens(refreshTokensIfExpired = false) as Result.LoginComplete).tokens.refreshToken)

        // Extra scopes are merged with the current ones.
        val extended = VrtLogin.extendScope(listOf("profile", "email")) as Result.LoginComplete
        // The current "openid profile" merged with "profile" and "email" keeps the existing order
        // and adds each new scope once: openid, profile, email.
        assertEquals(listOf("openid", "profile", "email"), extended.tokens.scopes())

        assertTrue(VrtLogin.profilePageUrl().contains("id_token_hint="))
        assertTrue(VrtLogin.accountRemovalPageUrl().contains("/account-removal?id_token_hint="))

        // After logout the published state is null and a read fails with LoginRequiredException.
        VrtLogin.logout()
        assertNull(VrtLogin.stateChanges.first())
        val failure = VrtLogin.getUserAndTokens() as Result.GeneralFailure
        assertTrue(failure.exception is LoginRequiredException)
    }

    @Test
    fun refusedRefreshClearsStoredLogin() = runBlocking {
        // A "revoked" refresh token gets a 401, so the expired login is refused.
        store(-60, "revoked-1")
        val result = VrtLogin.getUserAndTokens() as Result.GeneralFailure
        // The refusal is marked as causing a logout, is published, and the stored login is gone.
        assertTrue(result.causedLogout)
        assertEquals(result, VrtLogin.stateChanges.first())
        assertTrue((VrtLogin.getUserAndTokens() as Result.GeneralFailure).exception is LoginRequiredException)
    }

    @Test
    fun failedRefreshKeepsStoredLogin() = runBlocking {
        // A back end error is no refusal: the login stays stored.
        store(-60, "broken-1")
        // "broken" gets a 500: a failure without logout.
        val result = VrtLogin.getUserAndTokens() as Result.GeneralFailure
        assertFalse(result.causedLogout)
        // Read without refreshing, the original login is still stored.
        assertEquals("broken-1", (VrtLogin.getUserAndTokens(false) as Result.LoginComplete).tokens.refreshToken)
    }

    @Test
    fun logoutWithoutTheConfigStillRemovesTheStoredLogin() = runBlocking {
        store(3600, "r1")
        // Clears VrtLogin's static config through reflection, and the rules config answers 503, so
        // logout cannot load the config.
        VrtLogin::class.java.getDeclaredField("config").apply { isAccessible = true }.set(null, null)
        FakeLoginBff.rulesConfigDown = true
        try {
            VrtLogin.logout()
        } finally {
            // Reset in finally because FakeLoginBff is shared with every later test.
            FakeLoginBff.rulesConfigDown = false
        }
        assertNull(VrtLogin.stateChanges.first())
        assertTrue((VrtLogin.getUserAndTokens() as Result.GeneralFailure).exception is LoginRequiredException)
    }

    @Test
    fun accountCalls() = runBlocking {
        // Makes the fake's /email-available answer false for this address.
        FakeLoginBff.takenEmails += "taken@example.com"
        assertFalse(VrtLogin.isEmailAvailable("taken@example.com"))
        assertTrue(VrtLogin.isEmailAvailable("free@example.com"))

        assertTrue(VrtLogin.register("an@example.com", "secret1") is Result.GigyaLoginSuccess)
        assertTrue(VrtLogin.login("an@example.com", "secret1") is Result.GigyaLoginSuccess)
        // A wrong password gives a GigyaFailure with error code 403042; an unknown address fails
        // as well.
        assertEquals(403042, (VrtLogin.login("an@example.com", "wrong") as Result.GigyaFailure).details.errorCode)
        assertTrue(VrtLogin.login("nobody@example.com", "secret1") is Result.GigyaFailure)
        assertTrue(VrtLogin.login("facebook") is Result.GigyaLoginSuccess)
        assertTrue(VrtLogin.forgotPassword("an@example.com") is Result.Success)
        assertTrue(VrtLogin.forgotPassword("nobody@example.com") is Result.GigyaFailure)
        assertTrue(VrtLogin.linkSiteToSocialAccount("an@example.com", "secret1", "reg-1") is Result.GigyaLoginSuccess)
        assertTrue(VrtLogin.linkSocialToSocialAccount("facebook", "reg-1") is Result.GigyaLoginSuccess)

        val url = VrtLogin.extendConsentUrl("id-1", listOf("openid", "email"))
        // Expects the client id from init, the given ID token hint, and the scopes joined by a
        // space encoded as %20.
        assertEquals(FakeLoginBff.url + "sso/consent?client_id=test-client&id_token_hint=id-1&scope=openid%20email", url)
    }
}
