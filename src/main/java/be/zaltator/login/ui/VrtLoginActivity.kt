/*
 * Shows a login screen with social-provider buttons and an email/password form, and checks the
 * form against rules fetched from VrtLogin. Every login attempt goes through performLogin, which
 * shows a progress indicator, waits for the login call and passes the Result to handleResult.
 * handleResult either opens a follow-up screen (finishing the login or linking accounts) or shows
 * an error. The results of those screens return through onActivityResult, which can finish this
 * screen with RESULT_OK, fill in the email field or send a nested Result back into handleResult.
 * The redirectingLogin flag stops onResume from tracking the login page again when a follow-up
 * screen returns.
 */
package be.zaltator.login.ui

import android.animation.LayoutTransition
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.transition.Fade
import androidx.transition.TransitionManager
import be.zaltator.login.core.VrtLogin
import be.zaltator.login.core.analytics.TrackablePage
import be.zaltator.login.core.analytics.VrtLoginTracker
import be.zaltator.login.core.model.Result
import be.zaltator.login.ui.databinding.ActivityLoginBinding
import be.zaltator.login.ui.ext.gigyaErrorString
import be.zaltator.login.ui.ext.redirectToMoreInfo
import be.zaltator.login.ui.ext.showSnackbarError
import be.zaltator.login.ui.model.Validation
import be.zaltator.login.ui.model.Validators
import be.zaltator.login.userservices.model.SocialProvider
import kotlinx.coroutines.launch

class VrtLoginActivity : AppCompatActivity() {

    /**
     * Only toggleEmailPasswordLogin changes this flag; false means the social-provider buttons are
     * the panel meant to be shown.
     */
    private var isEmailPasswordFieldsVisible = false
    private lateinit var binding: ActivityLoginBinding
    /**
     * handleResult sets this when it opens a follow-up screen, and onResume clears it, so only the
     * next resume skips page tracking.
     */
    private var redirectingLogin = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityLoginBinding.inflate(layoutInflater).apply {
            setContentView(root)
            binding = this
        }


        // Setup runs in a coroutine because the provider list and the rules config come from
        // VrtLogin calls made inside it, so the listeners below are only attached after both calls
        // return.
        lifecycleScope.launch {
            val providers = VrtLogin.providers()
            // A null provider list adds no social buttons and setup goes on.
            providers?.forEach { provider ->
                addProvider(provider)
            }

            // When no rules config is returned, the block ends here, so none of the validators,
            // click listeners or the layout transition below are set up.
            val rulesConfig = VrtLogin.rulesConfig()
                ?: return@launch

            // Email input is paired with two validator/message pairs: a required check and a match
            // against the regex from the fetched config.
            Validation.validateInput(
                binding.vrtloginInputEmail,
                binding.vrtloginEditEmail,
                Validators::required to R.string.vrtlogin_error_required,
                Validators.matchRegex(rulesConfig.emailRules.regex.toRegex()) to R.string.vrtlogin_error_email
            )
            Validation.validateInput(
                binding.vrtloginInputPassword,
                binding.vrtloginEditPassword,
                Validators::required to R.string.vrtlogin_error_required
            )

            binding.vrtloginButtonEmailpass.apply {
                setOnClickListener {
                    performLogin {
                        // The email is trimmed but the password is not, so spaces inside or around
                        // a password are sent as typed.
                        val email = binding.vrtloginEditEmail.text.toString().trim()
                        val password = binding.vrtloginEditPassword.text.toString()
                        VrtLogin.login(email, password)
                    }
                }
            }
            binding.vrtlognButtonRegister.apply {
                setOnClickListener {
                    val intent = Intent(this@VrtLoginActivity, VrtRegisterActivity::class.java)
                    this@VrtLoginActivity.startActivityForResult(intent, REQUEST_REGISTER)
                }
            }
            binding.vrtloginButtonPasswordforgotton.apply {
                setOnClickListener {
                    val intent = Intent(this@VrtLoginActivity, VrtForgotPasswordActivity::class.java)
                    // onActivityResult has no branch for REQUEST_FORGOT_PASSWORD, so from that
                    // screen only RESULT_CLOSE_PROCESS has an effect.
                    this@VrtLoginActivity.startActivityForResult(intent, REQUEST_FORGOT_PASSWORD)
                }
            }

            binding.vrtloginButtonLoginemail.apply {
                setOnClickListener {
                    toggleEmailPasswordLogin()
                }
            }
            binding.vrtloginButtonBack.apply {
                setOnClickListener {
                    toggleEmailPasswordLogin()
                }
            }

            binding.vrtloginTextMoreinfo.apply {
                setOnClickListener {
                    redirectToMoreInfo(this@VrtLoginActivity)
                }
            }

            // Lets the linear layout animate its size changes when the panels switch.
            binding.linearlayout.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        }
    }

    override fun onResume() {
        super.onResume()
        // The first resume is tracked. A resume after returning from the finish or linking screen
        // is skipped once.
        if (!redirectingLogin) {
            VrtLoginTracker.trackPage(TrackablePage.LOGIN)
        }
        redirectingLogin = false
    }

    private fun addProvider(provider: SocialProvider) {
        // Each provider's button logs in with that provider through the same performLogin path as
        // the email form.
        SocialIconButton.addToList(binding.loginButtonsContainer, provider) {
            performLogin {
                VrtLogin.login(it)
            }
        }
    }

    override fun onBackPressed() {
        // The result is set before finishing so the caller receives RESULT_CANCELED.
        setResult(RESULT_CANCELED)
        finish()
        super.onBackPressed()
    }

    /**
     * The progress indicator fades in before the call is awaited. It is hidden again only when
     * handleResult returns false, so after a successful login it stays visible while the finish
     * screen is in front.
     */
    private fun performLogin(loginCall: suspend () -> Result) {
        lifecycleScope.launch {
            TransitionManager.beginDelayedTransition(binding.vrtloginInputContainer, Fade())
            binding.vrtloginLoginProgress.visibility = View.VISIBLE

            val result = loginCall()
            if (!handleResult(result)) {
                TransitionManager.beginDelayedTransition(binding.vrtloginInputContainer, Fade())
                binding.vrtloginLoginProgress.visibility = View.GONE
            }
        }
    }

    private fun handleExistingEmail(existingAccountEmail: String) {
        binding.vrtloginEditEmail.setText(existingAccountEmail)
    }

    private fun toggleEmailPasswordLogin() {
        // Each call flips between the form and the social buttons. A second call restores the
        // first state.
        isEmailPasswordFieldsVisible = !isEmailPasswordFieldsVisible

        // The 200 ms fade applies only to the two containers being swapped.
        val transition = Fade().apply {
            duration = 200L
            addTarget(binding.vrtloginEmailPasswordContainer)
            addTarget(binding.loginButtonsContainer)
        }
        TransitionManager.beginDelayedTransition(binding.vrtloginInputContainer, transition)

        binding.vrtloginEmailPasswordContainer.visibility = if (isEmailPasswordFieldsVisible) View.VISIBLE else View.GONE
        binding.loginButtonsContainer.visibility = if (isEmailPasswordFieldsVisible) View.GONE else View.VISIBLE
        // The hidden panel hides its children from accessibility services, so screen readers don't
        // announce controls that cannot be seen.
        binding.vrtloginEmailPasswordContainer.importantForAccessibility =
            if (isEmailPasswordFieldsVisible) View.IMPORTANT_FOR_ACCESSIBILITY_YES else View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        binding.loginButtonsContainer.importantForAccessibility =
            if (isEmailPasswordFieldsVisible) View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS else View.IMPORTANT_FOR_ACCESSIBILITY_YES
        // Focus leaves the hidden fields when going back to the buttons, so neither field keeps
        // focus while the form is gone.
        if (!isEmailPasswordFieldsVisible) {
            binding.vrtloginEditEmail.clearFocus()
            binding.vrtloginEditPassword.clearFocus()
        }
    }

    /**
     * Returns true only for GigyaLoginSuccess. An accounts conflict also opens a screen but
     * returns false, so the progress indicator is hidden behind it.
     */
    private fun handleResult(result: Result): Boolean = when (result) {
        is Result.GigyaLoginSuccess -> {
            startActivityForResult(
                Intent(this, VrtFinishLogin::class.java).apply {
                    putExtra(EXTRA_RESULT, result)
                    // Passes on the scopes from the intent that started this activity, in the
                    // comma-joined form built by startIntent.
                    putExtra(EXTRA_SCOPES, intent.getStringExtra(EXTRA_SCOPES))
                },
                REQUEST_FINISH
            )
            redirectingLogin = true
            true
        }
        is Result.GigyaAccountsConflict -> {
            startActivityForResult(
                Intent(this, VrtLinkSocialAccount::class.java).apply {
                    putExtra(EXTRA_RESULT, result)
                },
                REQUEST_LINK
            )
            redirectingLogin = true
            false
        }
        is Result.GigyaFailure -> {
            binding.vrtloginLayoutContainer.showSnackbarError(gigyaErrorString(this, result))
            false
        }
        is Result.UserCanceled -> false
        else -> {
            binding.vrtloginLayoutContainer.showSnackbarError(getString(R.string.vrtlogin_error_general))
            false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A close request from any child screen finishes this one without setting a result here.
        if (resultCode == RESULT_CLOSE_PROCESS) {
            finish()
            return
        }
        when (requestCode) {
            // Register or link screens that cancel with an email fill in the email field.
            // Otherwise a returned Result is handled as if it came from a login here, so a
            // GigyaLoginSuccess from registration opens the finish screen. The return value is
            // ignored.
            REQUEST_REGISTER, REQUEST_LINK ->
                if (resultCode == RESULT_CANCELED_WITH_EXTRAS && data != null && data.hasExtra(EXTRA_EMAIL)) {
                    handleExistingEmail(data.getStringExtra(EXTRA_EMAIL)!!)
                } else if (data != null && data.hasExtra(EXTRA_RESULT)) {
                    handleResult(data.getParcelableExtra(EXTRA_RESULT)!!)
                }

            REQUEST_FINISH -> {
                // Whatever result code the finish screen gave, other than RESULT_CLOSE_PROCESS,
                // this activity reports RESULT_OK together with that screen's data.
                setResult(RESULT_OK, data)
                finish()
            }
        }
    }

    companion object {
        // Return values.
        const val RESULT_CLOSE_PROCESS = RESULT_FIRST_USER
        /**
         * Both codes are at or above RESULT_FIRST_USER, so they don't clash with RESULT_OK or
         * RESULT_CANCELED.
         */
        const val RESULT_CANCELED_WITH_EXTRAS = RESULT_FIRST_USER + 1

        // Data keys.
        const val EXTRA_RESULT = "result"
        const val EXTRA_EMAIL = "email"
        /**
         * Scopes travel as one string. For example, listOf("a", "b") becomes "a,b", and a null
         * list leaves the extra null.
         */
        const val EXTRA_SCOPES = "scopes"

        // Activity request number.
        private const val REQUEST_REGISTER = 1
        private const val REQUEST_FINISH = 2
        const val REQUEST_LINK = 3
        const val REQUEST_FORGOT_PASSWORD = 4


        /**
         * Launches [VrtLoginActivity] and provides an easy way to add additional OAuth2 scopes on the third party
         * login page.
         *
         * @param context Context of the calling activity.
         * @param extraScopes A list of additional scopes.
         * @return [Intent] which be used to start the [VrtLoginActivity] with [Activity.startActivityForResult].
         */
        fun startIntent(context: Context, extraScopes: List<String>? = null) = Intent(context, VrtLoginActivity::class.java)
            .putExtra(EXTRA_SCOPES, extraScopes?.joinToString(","))
    }

}
