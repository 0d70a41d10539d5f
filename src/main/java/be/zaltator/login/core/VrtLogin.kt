/*
 * Wraps the Gigya SDK and a login backend API behind one singleton. init() records the app
 * context, endpoints and callbacks, and each public call then goes through ensureInit, which on
 * first use fetches the rules config from the backend and initialises Gigya with the API key it
 * contains. Interactive logins and registration first clear any stored session with logout(), then
 * suspend on a Gigya callback. Token reads, refreshes, auto-login and scope extension work on the
 * login held in LoginStorage, write completed logins back there and publish each outcome to
 * stateChangesFlow, which observers see through stateChanges.
 */
package be.zaltator.login.core

import android.app.Application
import android.content.Context
import android.util.Log
import be.zaltator.login.core.analytics.VrtLoginTracker
import be.zaltator.login.core.model.GigyaTokens
import be.zaltator.login.core.model.LoginRequiredException
import be.zaltator.login.core.model.Result
import be.zaltator.login.core.storage.LoginStorage
import be.zaltator.login.userservices.Api
import be.zaltator.login.userservices.model.Config
import be.zaltator.login.userservices.model.Env
import be.zaltator.login.userservices.model.SocialProvider
import com.facebook.FacebookSdk
import com.gigya.android.sdk.Gigya
import com.gigya.android.sdk.GigyaCallback
import com.gigya.android.sdk.GigyaLogger
import com.gigya.android.sdk.account.models.GigyaAccount
import com.gigya.android.sdk.api.GigyaApiResponse
import com.gigya.android.sdk.network.GigyaError
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object VrtLogin {
    const val GIGYA_VRT_API_DOMAIN = "eu1.gigya.com"

    /**
     * Holds the latest login outcome for observers; null means no known session, either before any
     * check or after logout.
     */
    internal val stateChangesFlow = MutableStateFlow<Result?>(null)
    val stateChanges: Flow<Result?> get() = stateChangesFlow
    /**
     * Reads context!! on first access, so init() must have run before anything touches storage;
     * the instance is then kept for the object's lifetime.
     */
    internal val loginStorage by lazy { LoginStorage(preferences = context!!.vrtLoginPreferences, encoder = VrtSecurityEncoder()) }
    /**
     * Cached rules config; ensureInit takes a non-null value to mean Gigya is already initialised
     * and skips loading.
     */
    private var config: Config? = null

    /**
     * Serialises default-argument getUserAndTokens calls, so concurrent callers do not each read
     * storage and refresh the same expired tokens at the same time.
     */
    internal val getUserAndTokensMutex = Mutex()

    internal var context: Context? = null
    private lateinit var apiDomain: String
    /**
     * Built lazily from the lateinit client and loginBff, so it needs init() first; values set by
     * a later init() do not reach an Api that is already built.
     */
    internal val api: Api by lazy { Api(client = HttpClient(client), apiUrl = loginBff) }
    internal lateinit var loginBff: String
    internal lateinit var client: String
    internal var debugLog: Boolean = false
    internal lateinit var diagnosticsCallback: (Exception) -> Unit
    internal lateinit var env: Env

    internal lateinit var analyticsContext: Map<String, String>

    internal lateinit var cacheDir: File

    fun init(
        app: Application,
        client: String,
        loginBff: String,
        apiDomain: String = GIGYA_VRT_API_DOMAIN,
        env: Env = Env.Production,
        analyticsContext: Map<String, String> = emptyMap(),
        debugLog: Boolean = false,
        diagnosticsCallback: (Exception) -> Unit = {},
    ) {
        // Only stores settings and hands the app to Gigya; Gigya's init with an API key is
        // deferred to ensureInit, because the key comes from the backend config.
        this.context = app
        Gigya.setApplication(app)
        GigyaLogger.setDebugMode(debugLog)
        this.apiDomain = apiDomain
        this.loginBff = loginBff
        this.env = env
        this.client = client
        this.analyticsContext = analyticsContext
        this.debugLog = debugLog
        this.diagnosticsCallback = diagnosticsCallback
        cacheDir = app.cacheDir
    }

    suspend fun providers(onlyEnabled: Boolean = true): List<SocialProvider>? =
        ensureInitOrNull {
            // The country code is the device locale's region; the result is null when init() has
            // not run or loading throws.
            api.providers(countryCode = context!!.localeRegion, onlyEnabled = onlyEnabled)
        }

    suspend fun rulesConfig(): Config? =
        ensureInitOrNull { api.rulesConfig() }

    suspend fun loginGoogle(): Result =
        ensureInitForResult {
            // Clears the previous session, locally and in Gigya, before starting a new login.
            logout()
            // Suspends until the Gigya callback resumes cont, turning the callback API into a
            // suspending call that returns a Result.
            suspendCancellableCoroutine { cont ->
                val gigya = Gigya.getInstance(GigyaAccount::class.java)
                val params = mapOf(
                    "loginMode" to "standard",
                    "include" to "identities-all, profile, data, emails, operatorSignature",
                )
                gigya.login("googleplus", params, handleGigyaLoginResult(cont))
            }
        }

    suspend fun loginFacebook(): Result =
        ensureInitForResult {
            logout()
            // The Facebook SDK is initialised only on demand, right before Gigya starts the
            // facebook flow.
            FacebookSdk.setAutoInitEnabled(true)
            FacebookSdk.fullyInitialize()
            suspendCancellableCoroutine { cont ->
                Gigya.getInstance(GigyaAccount::class.java)
                    .login("facebook", mutableMapOf(), handleGigyaLoginResult(cont))
            }
        }

    suspend fun login(provider: String): Result =
        ensureInitForResult {
            logout()
            // Only the "facebook" provider needs the Facebook SDK started; other provider names go
            // straight to Gigya.
            if (provider == "facebook") {
                FacebookSdk.setAutoInitEnabled(true)
                FacebookSdk.fullyInitialize()
            }
            suspendCancellableCoroutine { cont ->
                Gigya.getInstance(GigyaAccount::class.java)
                    .login(provider, mutableMapOf(), handleGigyaLoginResult(cont))
            }
        }

    suspend fun login(email: String, password: String): Result =
        ensureInitForResult {
            logout()
            suspendCancellableCoroutine { cont ->
                Gigya.getInstance(GigyaAccount::class.java)
                    .login(email, password, handleGigyaLoginResult(cont))
            }
        }

    suspend fun register(email: String, password: String): Result =
        ensureInitForResult {
            logout()
            suspendCancellableCoroutine { cont ->
                Gigya.getInstance(GigyaAccount::class.java)
                    .register(email, password, handleGigyaLoginResult(cont))
            }
        }

    /**
     * Calls api directly without ensureInit, so init() must already have run.
     */
    fun loginCompletionUrl(gigyaTokens: GigyaTokens, scopes: List<String>?): String =
        api.ssoLoginUrl(
            gigyaUid = gigyaTokens.uid,
            gigyaUidSignature = gigyaTokens.uidSignature,
            gigyaSignatureTimestamp = gigyaTokens.signatureTimestamp,
            scopes = scopes
        )

    fun extendConsentUrl(idTokenHint: String, scopes: List<String>): String =
        api.ssoConsentUrl(
            idTokenHint = idTokenHint,
            scopes = scopes
        )

    suspend fun profilePageUrl(): String {
        // Refreshes first so the page gets a current id token as hint; any other outcome,
        // including having no stored login, falls back to a null hint.
        val result = refreshTokens()
        return if (result is Result.LoginComplete) {
            api.profilePageUrl(env = env, idTokenHint = result.tokens.idToken)
        } else {
            api.profilePageUrl(env = env, idTokenHint = null)
        }
    }

    suspend fun accountRemovalPageUrl(): String {
        val result = refreshTokens()
        return if (result is Result.LoginComplete) {
            api.accountRemovalPageUrl(env = env, idTokenHint = result.tokens.idToken)
        } else {
            api.accountRemovalPageUrl(env = env, idTokenHint = null)
        }
    }

    /**
     * Unlike the login calls, this does not log out first, so an existing session is kept.
     */
    suspend fun forgotPassword(email: String): Result =
        ensureInitForResult {
            suspendCancellableCoroutine { cont ->
                Gigya.getInstance(GigyaAccount::class.java)
                    .forgotPassword(email, gigyaLoginCallback(cont))
            }
        }

    suspend fun linkSiteToSocialAccount(
        email: String,
        password: String,
        accountLinkRegistrationToken: String
    ): Result =
        ensureInitForResult {
            suspendCancellableCoroutine { cont ->
                val params = mapOf(
                    "email" to email,
                    "password" to password,
                    "regToken" to accountLinkRegistrationToken
                )
                Gigya.getInstance(GigyaAccount::class.java)
                    .send("accounts.linkAccounts", params, GigyaTokens::class.java, gigyaLoginCallback(cont))
            }
        }

    suspend fun linkSocialToSocialAccount(provider: String, accountLinkRegistrationToken: String): Result =
        ensureInitForResult {
            suspendCancellableCoroutine { cont ->
                val params = mapOf(
                    "provider" to provider,
                    "mode" to "connect",
                    "regToken" to accountLinkRegistrationToken
                )
                Gigya.getInstance(GigyaAccount::class.java)
                    .send("accounts.socialLogin", params, GigyaTokens::class.java, gigyaLoginCallback(cont))
            }
        }

    /**
     * Falls back to true when init() has not run or the check throws, so a failed check reads as
     * "available".
     */
    suspend fun isEmailAvailable(email: String): Boolean = ensureInitOrNull {
        api.isEmailAvailable(email)
    } ?: true

    suspend fun logout() {
        // If init() was not called, nothing is removed from storage.
        ensureInit({
            // Reads the stored login before removing it, so the marketingId is still available for
            // the tracking callback.
            val stored = loginStorage.retrieve()
            loginStorage.remove()

            val marketingId = stored.loginComplete?.userInfo?.marketingId
            Gigya.getInstance(GigyaAccount::class.java)
                .logout(object : GigyaCallback<GigyaApiResponse>() {
                    override fun onSuccess(response: GigyaApiResponse?) {
                        VrtLoginTracker.trackUserLogout(marketingId)
                    }

                    override fun onError(error: GigyaError?) {
                        VrtLoginTracker.trackUserLogoutFailure(error?.localizedMessage ?: "Gigya reported logout failure without message")
                    }
                })

            // The flow is cleared at once, without waiting for Gigya's asynchronous logout
            // callback.
            stateChangesFlow.value = null
        }) {
            // If the config cannot load, the stored login is still removed; only Gigya is not told.
            if (context != null) {
                loginStorage.remove()
                stateChangesFlow.value = null
            }
        }
    }

    suspend fun getUserAndTokens(refreshTokensIfExpired: Boolean = true, subProfileSub: String? = null): Result =
        withContext(Dispatchers.Default) {
            // If args are not default, tokens are not meant to be shared with VrtLogin's common scope
            when {
                // For example, getUserAndTokens() takes the lock, while getUserAndTokens(false) or
                // getUserAndTokens(subProfileSub = "x") runs unlocked.
                refreshTokensIfExpired && subProfileSub == null ->
                    getUserAndTokensMutex.withLock {
                        internalGetUserAndTokens(refreshTokensIfExpired, subProfileSub)
                    }
                else -> internalGetUserAndTokens(refreshTokensIfExpired, subProfileSub)
            }
        }

    /**
     * With a stored login, it refreshes only when refresh is allowed and the tokens are expired,
     * otherwise it uses the stored result; with none, it publishes and returns a
     * LoginRequiredException failure.
     */
    internal suspend fun internalGetUserAndTokens(refreshTokensIfExpired: Boolean, subProfileSub: String?): Result = withContext(Dispatchers.IO) {
        val stored = loginStorage.retrieve()
        stored.loginComplete?.let { loginComplete ->
            val loginCompleteFresh = when {
                // The refresh outcome may itself be a failure; it is still published and returned
                // as is.
                refreshTokensIfExpired && loginComplete.tokens.isExpired -> refreshTokens(subProfileSub)
                else -> loginComplete
            }

            stateChangesFlow.value = loginCompleteFresh
            return@withContext loginCompleteFresh
        }

        val failure = Result.GeneralFailure(LoginRequiredException())
        stateChangesFlow.value = failure
        return@withContext failure
    }

    suspend fun refreshTokens(subProfileSub: String? = null): Result = withContext(Dispatchers.IO) {
        val loginComplete = loginStorage.retrieve().loginComplete
        val refreshToken = loginComplete?.tokens?.refreshToken
        // With no stored refresh token, the method publishes a login-required failure without
        // making a network call.
        if (refreshToken == null) {
            val failure = Result.GeneralFailure(LoginRequiredException())
            stateChangesFlow.value = failure
            return@withContext failure
        }

        try {
            // subProfileSub is passed on to the backend refresh, so a sub-profile token can be
            // asked for.
            val loginResult = Result.LoginComplete(api.refresh(refreshToken, subProfileSub))
            if (loginResult is Result.LoginComplete || (loginResult is Result.GeneralFailure && loginResult.causedLogout)) {
                persistLoginComplete(loginResult)
            } else {
                stateChangesFlow.value = loginResult
            }
            loginResult
        } catch (e: Exception) {
            val failure = Result.GeneralFailure(e)
            stateChangesFlow.value = failure
            failure
        }
    }

    suspend fun autoLogin(idToken: String): Result = withContext(Dispatchers.IO) {
        try {
            // Exchanges the id token with no extra scopes; a completed result replaces the stored
            // login.
            val loginResult = Result.LoginComplete(api.autoLogin(idToken, emptyList()))
            when (loginResult) {
                is Result.LoginComplete -> persistLoginComplete(loginResult)
                else -> stateChangesFlow.value = loginResult
            }
            loginResult
        } catch (e: Exception) {
            Result.GeneralFailure(e).also { stateChangesFlow.value = it }
        }
    }

    suspend fun extendScope(extraScopes: List<String>): Result = withContext(Dispatchers.IO) {
        // Refreshes first to get a valid id token and the current scopes; any failure is returned
        // before autoLogin is called.
        val intermediateResult = refreshTokens()
        if (intermediateResult !is Result.LoginComplete) {
            stateChangesFlow.value = intermediateResult
            return@withContext intermediateResult
        }

        val idToken = intermediateResult.tokens.idToken
        try {
            // Example: current ["openid","profile"] plus ["profile","email"] becomes
            // ["openid","profile","email"] after distinct().
            val scopes = intermediateResult.tokens.scopes() + extraScopes
            val loginResult = Result.LoginComplete(api.autoLogin(idToken, scopes.distinct()))
            when (loginResult) {
                is Result.LoginComplete -> persistLoginComplete(loginResult)
                else -> stateChangesFlow.value = loginResult
            }
            loginResult
        } catch (e: Exception) {
            Result.GeneralFailure(e).also { stateChangesFlow.value = it }
        }
    }

    fun persistLoginComplete(loginResult: Result) {
        // Publishes before storing; a result that is not LoginComplete is passed to store as null
        // through the as? cast.
        stateChangesFlow.value = loginResult
        loginStorage.store(loginResult as? Result.LoginComplete)
    }

    private fun handleGigyaLoginResult(cont: CancellableContinuation<Result>) =
        gigyaLoginCallback(cont)

    @Suppress("UNCHECKED_CAST")
    private suspend fun <T : Result> ensureInitForResult(
        block: suspend Api.() -> T
    ): T = ensureInit(block) { e -> Result.GeneralFailure(e) as T }

    /**
     * Gives null instead of a value whenever init is missing or the first config load throws.
     */
    private suspend fun <T> ensureInitOrNull(block: suspend Api.() -> T): T? =
        ensureInit<T?>(block) { null }

    // Loads the config and initializes Gigya on first use
    private suspend fun <T> ensureInit(block: suspend Api.() -> T, orElse: suspend (Exception) -> T): T {
        return when {
            // No context means init() was never called; nothing is loaded, and the caller gets the
            // fallback.
            context == null -> {
                Log.e("VrtLogin", "Call through init() before using VrtLogin")
                orElse(IllegalStateException("Call through init() before using VrtLogin"))
            }
            // Once a config is cached, block runs without a try, and later calls skip the network.
            config != null -> block(api)
            else -> try {
                // The rules config is fetched on the IO dispatcher because it is a network call
                // made from whatever dispatcher the caller uses.
                val loadedConfig = withContext(Dispatchers.IO) { api.rulesConfig() }
                val gigya = Gigya.getInstance(GigyaAccount::class.java)
                gigya.init(loadedConfig.gigyaApiKey, apiDomain)
                // The config is cached only after Gigya's init succeeds, so a failed load is
                // retried on the next call.
                config = loadedConfig
                block(api)
            } catch (e: Exception) {
                orElse(e)
            }
        }
    }

}
