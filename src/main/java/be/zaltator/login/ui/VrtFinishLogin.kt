package be.zaltator.login.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import be.zaltator.login.core.VrtLogin
import be.zaltator.login.core.analytics.VrtLoginTracker
import be.zaltator.login.core.model.Result
import be.zaltator.login.ui.databinding.ActivityFinishLoginBinding
import be.zaltator.login.userservices.model.VrtLoginResult
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch

/**
 * Helper activity that launches the url to finish the login flow on the website.
 *
 * The following extras are required in the launch intent:
 * - When acquiring new consent:
 *   - `"result"` with the Result.GigyaLoginSuccess object obtained by the native login library
 *   - `"scopes"` with the list of scopes to retrieve as comma separated string
 * - When an existing user wants to extend his consent to new scopes
 *   - [EXTRA_ID_TOKEN] with the idToken obtained earlier by the native login library
 *   - `"scopes"` with the list of scopes to retrieve as comma separated string
 */
public class VrtFinishLogin : AppCompatActivity() {

    lateinit var binding: ActivityFinishLoginBinding

    /**
     * Initial url host (without protocol and path) of where we are navigating to in the login flow
     */
    var initialUrlHost: String? = null

    private val generalErrorMessage = "Login was success but data is missing"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityFinishLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Check intent
        val isExtendConsentMode = intent?.getBooleanExtra(EXTRA_MODE_EXTEND_SCOPE, false) ?: false
        val idToken = intent?.getStringExtra(EXTRA_ID_TOKEN)
        // The as? cast turns any other Result subtype into null, which fails the check below when
        // not in extend mode.
        val loginSuccessResult = intent?.getParcelableExtra<Result>("result") as? Result.GigyaLoginSuccess
        // No trimming, so "openid, profile" yields "openid" and " profile".
        val scopes = intent?.getStringExtra("scopes")
            ?.split(",")
        if (!isExtendConsentMode && loginSuccessResult == null) {
            throw IllegalArgumentException(
                "No LoginSuccess provided in the intent extras; " +
                        "use `.putExtra(EXTRA_RESULT, result)` to provide the acquired Gigya login tokens"
            )
        }
        if (isExtendConsentMode && (idToken == null || scopes == null)) {
            throw IllegalArgumentException("No id_token or scopes list provided while scope extend mode was requested")
        }

        binding.vrtloginButtonCancel.setOnClickListener {
            // Result code for a cancelled login
            setResult(VrtLoginActivity.RESULT_CLOSE_PROCESS)
            finish()
        }

        // Configure WebView
        val webSettings: WebSettings = binding.vrtloginFinishWebview.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        binding.vrtloginFinishWebview.webViewClient = object : WebViewClient() {
            /** The host where the WebView is initially navigated to (where we come from) */
            private var initialRedirectHost: String? = null

            // Older overload without frame information, so every url is treated as a main-frame
            // load.
            @Suppress("OVERRIDE_DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
                navigateToLink(url, mainFrame = true)

            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                navigateToLink(request.url.toString(), request.isForMainFrame)

            // Main-frame links to any host other than the first redirect host and the finish url
            // host go to an external app. Sub-frame loads always stay in the WebView. Returning
            // false lets the WebView load the url itself, which is also the fallback when no app
            // can handle it.
            private fun navigateToLink(url: String, mainFrame: Boolean): Boolean {
                val uri = Uri.parse(url)
                var shouldOverrideUrlLoading = false
                // initialRedirectHost is initialized with the first host we are navigating to (where we come from)
                if (initialRedirectHost == null) initialRedirectHost = uri.host
                if (uri.host != initialRedirectHost && uri.host != initialUrlHost && mainFrame) {
                    try {
                        // Open link in an external app
                        val externalAppIntent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(externalAppIntent)
                        shouldOverrideUrlLoading = true
                    } catch (e: ActivityNotFoundException) {
                        shouldOverrideUrlLoading = false
                    }
                }
                return shouldOverrideUrlLoading
            }

            override fun onPageFinished(view: WebView?, url: String) {
                binding.vrtloginInitProgress.visibility = View.GONE
                binding.vrtloginFinishWebview.visibility = View.VISIBLE
            }
        }

        binding.vrtloginFinishWebview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                binding.vrtloginWebProggress.progress = newProgress
                // The bar is hidden once a load reaches 100 percent and shown again when the next
                // one starts.
                binding.vrtloginWebProggress.visibility = if (newProgress == 100) View.GONE else View.VISIBLE
            }
        }

        // Page script calls window.android.oidcLogin(json) to hand the login result back to the
        // app.
        binding.vrtloginFinishWebview.addJavascriptInterface(object : Any() {
            @JavascriptInterface
            fun oidcLogin(result: String?) {
                if (result != null) handleResult(result) else handleErrorResult("No login result")
            }
        }, "android")

        // Prepare url and start navigation
        lifecycleScope.launch {
            // Clear cookies so we don't carry anything
            suspendCoroutine<Boolean> { continuation ->
                CookieManager.getInstance().removeAllCookies { continuation.resume(it) }
            }

            // Determine finish login url
            val finishUrl = if (isExtendConsentMode) {
                // Safe: extend mode without both values already threw in onCreate.
                VrtLogin.extendConsentUrl(idToken!!, scopes!!)
            } else {
                // Safe: outside extend mode a missing GigyaLoginSuccess already threw.
                VrtLogin.loginCompletionUrl(loginSuccessResult!!.gigyaTokens, scopes)
            }

            // Must be set before loadUrl, so navigateToLink already treats the finish page's own
            // host as in-flow and keeps it inside the WebView.
            initialUrlHost = Uri.parse(finishUrl).host
            val encodedFinishUrl = VrtLoginTracker.appendAnalyticsIdToUrl(finishUrl)
            binding.vrtloginFinishWebview.loadUrl(encodedFinishUrl)
        }
    }

    @SuppressLint("JavascriptInterface")
    private fun handleResult(json: String) {
        try {
            val gson = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
            // Underscore naming maps a JSON key like "id_token" to a field idToken. Malformed JSON
            // throws, and a literal "null" yields null, so result.success throws; both reach the
            // catch below.
            val result = gson.fromJson(json, VrtLoginResult::class.java)

            // success must be exactly true and tokens present; anything else reports the page's
            // error string.
            if (result.success == true && result.tokens != null) {
                val parsedResult = Result.LoginComplete(result)

                // Persist the completed login
                VrtLogin.persistLoginComplete(parsedResult)

                when (parsedResult) {
                    is Result.LoginComplete -> VrtLoginTracker.trackUserLogin(
                        parsedResult.userInfo?.marketingId
                    )
                    is Result.GeneralFailure -> VrtLoginTracker.trackUserLoginFailure(
                        parsedResult.exception.message ?: generalErrorMessage
                    )
                    else -> VrtLoginTracker.trackUserLoginFailure(generalErrorMessage)
                }

                setResult(Activity.RESULT_OK, Intent().putExtra("result", parsedResult))
                finish()
            } else {
                handleErrorResult(result.error)
            }
        } catch (e: Exception) {
            handleErrorResult(null, e)
        }
    }

    /**
     * @param error Optional error message string that was returned by the Web Login app
     */
    private fun handleErrorResult(error: String?, exception: Exception? = null) {
        VrtLoginTracker.trackUserLoginFailure(error ?: generalErrorMessage)
        // Failures also return RESULT_OK; the caller tells success from failure by the Result type
        // in the "result" extra. Only cancel uses a different code.
        setResult(
            Activity.RESULT_OK,
            Intent().putExtra(
                "result",
                Result.GeneralFailure(IllegalArgumentException(error, exception))
            )
        )
        finish()
    }

    companion object {
        const val EXTRA_MODE_EXTEND_SCOPE = "mode_extend_scope"
        /**
         * Existing ID token that is being used to extend the scope of access.
         */
        const val EXTRA_ID_TOKEN = "id_token"
    }
}
