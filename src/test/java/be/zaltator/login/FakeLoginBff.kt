/*
 * Runs a fake login back end on loopback, started when the object is first used and shared by all
 * login tests in the process; init points VrtLogin at it. One handler dispatches on the path, with
 * URL-decoded query parameters and the request body parsed as a JSON object. Tests steer it
 * through takenEmails and rulesConfigDown and build tokens with idToken and loginResult, which the
 * handler itself also uses for its refresh and autologin answers. idleUntil drives the main looper
 * while requests finish on other threads.
 */
package be.zaltator.login

import android.os.Looper
import android.util.Base64
import be.zaltator.login.core.VrtLogin
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The login back end on loopback for tests: providers, rules config, e-mail check, and tokens made
 * from the request (refresh tokens starting with "revoked" are refused, "broken" gives
 * a server error).
 */
object FakeLoginBff {
    /**
     * Served as the e-mail rule of the rules config: "screen@" fails it because a dot and a
     * lowercase ending must follow the "@".
     */
    const val EMAIL_REGEX = "[^@\\s]+@[^@\\s]+\\.[a-z]+"
    /**
     * Entries stay for the rest of the process, so each test adds an address of its own.
     */
    val takenEmails = mutableSetOf<String>()
    /**
     * Volatile because the handler thread reads it while a test sets it.
     */
    @Volatile var rulesConfigDown = false
    private val gson = Gson()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            // Pairs without "=" are dropped, and a repeated key keeps its last value.
            val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val body = exchange.requestBody.bufferedReader().readText()
                .let { if (it.isEmpty()) JsonObject() else gson.fromJson(it, JsonObject::class.java) }
            val (code, answer) = when (path) {
                "/providers" -> 200 to """[{"name":"google","display_name":"Google"},{"name":"facebook","display_name":"Facebook"}]"""
                "/rules-config" -> if (rulesConfigDown) 503 to "{}" else 200 to gson.toJson(mapOf("gigya_api_key" to "test-key", "email_rules" to mapOf("regex" to EMAIL_REGEX)))
                "/email-available" -> 200 to """{"available":${query["email"] !in takenEmails}}"""
                "/refresh" -> body.get("refresh_token").asString.let {
                    // The prefix picks the answer: "revoked..." gets a 401 refusal, "broken..." a
                    // 500, and any other token new tokens whose refresh token is "refreshed-" plus
                    // the old one, e.g. "r1" gives "refreshed-r1".
                    if (it.startsWith("revoked")) 401 to """{"success":false,"error":"invalid_grant"}"""
                    else if (it.startsWith("broken")) 500 to "{}"
                    else 200 to loginResult(3600, "openid profile", "refreshed-$it")
                }
                "/autologin" -> 200 to loginResult(3600, body.get("scope").asString, "auto")
                else -> 404 to "{}"
            }
            val bytes = answer.toByteArray()
            // The length is the byte count of the answer, which can differ from its character
            // count.
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    /**
     * Ends in a slash, so paths such as "sso/consent" follow it directly in the URLs the tests
     * expect.
     */
    val url = "http://127.0.0.1:${server.address.port}/"

    fun application() = RuntimeEnvironment.getApplication()

    fun init() {
        // "test-client" comes back as client_id in the consent URL checked by VrtLoginTest.
        VrtLogin.init(application(), "test-client", url)
    }

    /**
     * exp is the current time in seconds plus expiresInSeconds, so -60 gives a token that expired
     * a minute ago and 3600 one valid for an hour.
     */
    fun idToken(expiresInSeconds: Long, scope: String, marketingId: String = "marketing-1"): String {
        val claims = mapOf(
            "sub" to "user-1", "given_name" to "An", "marketing_id" to marketingId, "scope" to scope,
            "exp" to System.currentTimeMillis() / 1000 + expiresInSeconds
        )
        // URL-safe Base64 without padding or line breaks, the form of JWT segments.
        fun part(value: String) = Base64.encodeToString(value.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        // The header and the fixed "sig" part carry no signature; only the claims matter.
        return part("""{"alg":"none"}""") + "." + part(gson.toJson(claims)) + ".sig"
    }

    fun loginResult(expiresInSeconds: Long, scope: String, refreshToken: String): String = gson.toJson(
        mapOf(
            "success" to true,
            "tokens" to mapOf("id_token" to idToken(expiresInSeconds, scope), "refresh_token" to refreshToken, "scope" to scope)
        )
    )

    /** Runs the main looper until [done] holds (network work finishes on other threads). */
    fun idleUntil(done: () -> Boolean) {
        // Up to 3000 rounds with 10 ms sleeps, so at least about 30 s before the test fails.
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not reached")
    }
}
