/*
 * Each suspend call runs get or post on the IO dispatcher through the HttpClient and decodes with
 * the one Gson instance. The page URL methods only build strings, through the same url helper that
 * leaves out null query values. GET answers with a status of 400 or more throw IOException. post
 * turns any body that parses into a login result, so a refused refresh or auto login returns a
 * result instead of throwing.
 */
package be.zaltator.login.userservices

import android.net.Uri
import be.zaltator.login.core.HttpClient
import be.zaltator.login.userservices.model.Config
import be.zaltator.login.userservices.model.Env
import be.zaltator.login.userservices.model.SocialProvider
import be.zaltator.login.userservices.model.VrtLoginResult
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Calls and page URLs of the login back end at [apiUrl]; JSON in snake case.
 */
internal class Api(private val client: HttpClient, apiUrl: String) {
    /**
     * Trailing slashes are cut so that each path, which begins with a slash, joins without a
     * doubled slash.
     */
    private val baseUrl = apiUrl.trimEnd('/')
    /**
     * Snake-case naming maps model fields such as emailRules to the JSON key email_rules.
     */
    private val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()

    /**
     * onlyEnabled goes as the text true or false. The TypeToken keeps the list's element type,
     * which a plain class literal would lose to erasure.
     */
    suspend fun providers(countryCode: String, onlyEnabled: Boolean): List<SocialProvider> =
        get("/providers", "country" to countryCode, "only_enabled" to onlyEnabled.toString())
            .let { gson.fromJson(it, object : TypeToken<List<SocialProvider>>() {}.type) }

    suspend fun rulesConfig(): Config = gson.fromJson(get("/rules-config"), Config::class.java)

    /**
     * Reads only the available field of the answer, through the private EmailAvailable class.
     */
    suspend fun isEmailAvailable(email: String): Boolean =
        gson.fromJson(get("/email-available", "email" to email), EmailAvailable::class.java).available

    /**
     * Shares post with autoLogin, so a 4xx body yields a result with success false rather than an
     * exception.
     */
    suspend fun refresh(refreshToken: String, subProfileSub: String?): VrtLoginResult =
        post("/refresh", mapOf("refresh_token" to refreshToken, "sub_profile_sub" to subProfileSub))

    /**
     * Scopes are sent as one space-separated string, e.g. openid and profile become "openid
     * profile".
     */
    suspend fun autoLogin(idToken: String, scopes: List<String>): VrtLoginResult =
        post("/autologin", mapOf("id_token" to idToken, "scope" to scopes.joinToString(" ")))

    /**
     * A null scopes list leaves the scope parameter out, because url skips null values. The client
     * id comes from the HttpClient.
     */
    fun ssoLoginUrl(gigyaUid: String, gigyaUidSignature: String, gigyaSignatureTimestamp: String, scopes: List<String>?): String =
        url(
            "$baseUrl/sso/login",
            "client_id" to client.clientId,
            "uid" to gigyaUid,
            "uid_signature" to gigyaUidSignature,
            "signature_timestamp" to gigyaSignatureTimestamp,
            "scope" to scopes?.joinToString(" ")
        )

    /**
     * Unlike ssoLoginUrl, scope is always sent, and an empty list gives an empty scope value.
     */
    fun ssoConsentUrl(idTokenHint: String, scopes: List<String>): String =
        url("$baseUrl/sso/consent", "client_id" to client.clientId, "id_token_hint" to idTokenHint, "scope" to scopes.joinToString(" "))

    /**
     * The base is the environment's profile page, not baseUrl. Without idTokenHint, the page URL
     * comes back with no query.
     */
    fun profilePageUrl(env: Env, idTokenHint: String?): String =
        url(env.profilePage, "id_token_hint" to idTokenHint)

    /**
     * The slash is trimmed before appending, so a profile page that ends in a slash still yields
     * one slash before account-removal.
     */
    fun accountRemovalPageUrl(env: Env, idTokenHint: String?): String =
        url("${env.profilePage.trimEnd('/')}/account-removal", "id_token_hint" to idTokenHint)

    private suspend fun get(path: String, vararg query: Pair<String, String?>): String = withContext(Dispatchers.IO) {
        val response = client.get(url(baseUrl + path, *query))
        // Any status of 400 or more aborts with an IOException that names the path. Every lower
        // status returns its body as is.
        if (response.code >= 400) throw IOException("HTTP ${response.code} for $path")
        response.body
    }

    /** A refusal (4xx) still carries a login result, with success false. */
    private suspend fun post(path: String, body: Map<String, String?>): VrtLoginResult = withContext(Dispatchers.IO) {
        // The map is serialized with its keys as written, so they keep their snake-case spelling.
        val response = client.postJson(baseUrl + path, gson.toJson(body))
        // Gson yields null for an empty body, and that case throws here. A body that is not JSON
        // makes fromJson throw its own exception.
        val result = gson.fromJson(response.body, VrtLoginResult::class.java)
            ?: throw IOException("HTTP ${response.code} without a login result for $path")
        // For any status of 400 or more, including 5xx, an absent success is set to false. An
        // explicit success from the server is kept, and lower statuses pass unchanged.
        if (response.code >= 400 && result.success == null) result.copy(success = false) else result
    }

    private fun url(base: String, vararg query: Pair<String, String?>): String =
        Uri.parse(base).buildUpon().apply {
            // Null values are skipped rather than sent empty, e.g. a to "1" and b to null give
            // only a=1.
            query.forEach { (name, value) -> if (value != null) appendQueryParameter(name, value) }
        }.build().toString()

    private class EmailAvailable(val available: Boolean)
}
