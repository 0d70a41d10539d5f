/*
 * Tests the login screen and the screens it starts (finish, register, forgot password, account
 * linking) against FakeLoginBff. start opens the login screen asking for scope "email", waits
 * until the provider buttons and the click listeners exist, then clicks the e-mail button.
 * Accounts are registered through VrtLogin before a screen opens, so logins on the screen can
 * succeed. Results between screens are passed by taking the next started intent and handing a
 * result back with receiveResult.
 */
package be.zaltator.login.ui

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import be.zaltator.login.FakeLoginBff
import be.zaltator.login.core.VrtLogin
import be.zaltator.login.core.model.Result
import be.zaltator.login.ui.databinding.ActivityLoginBinding
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VrtLoginActivityTest {

    @Before
    fun setUp() = FakeLoginBff.init()

    private fun start(): Pair<VrtLoginActivity, ActivityLoginBinding> {
        // The scope list given here comes back as EXTRA_SCOPES "email" on the finish screen's
        // intent.
        val activity = Robolectric.buildActivity(VrtLoginActivity::class.java, VrtLoginActivity.startIntent(FakeLoginBff.application(), listOf("email")))
            .setup().get()
        // Binds over the activity's own view tree, found by its container id, so the binding's
        // views are the ones on screen.
        val binding = ActivityLoginBinding.bind(activity.findViewById(R.id.vrtlogin_layout_container))
        // The social buttons come from the back end's providers, after the e-mail button; the
        // listeners are set once the rules config is loaded.
        FakeLoginBff.idleUntil { binding.loginButtonsContainer.childCount == 3 && binding.vrtloginButtonLoginemail.hasOnClickListeners() }
        // Every test starts after the e-mail button was clicked.
        binding.vrtloginButtonLoginemail.performClick()
        return activity to binding
    }

    private fun ActivityLoginBinding.login(email: String, password: String) {
        vrtloginEditEmail.setText(email)
        vrtloginEditPassword.setText(password)
        vrtloginButtonEmailpass.performClick()
    }

    @Test
    fun emailLoginReachesFinishScreenAndHandsBackItsResult() {
        runBlocking { VrtLogin.register("screen@example.com", "secret1") }
        val (activity, binding) = start()
        // Child 0 is the e-mail button, so child 1 is the first provider from /providers, shown by
        // its display name.
        assertEquals("Google", (binding.loginButtonsContainer.getChildAt(1) as TextView).text)

        // Errors appear while typing, without a submit: "screen@" fails the e-mail rule and an
        // empty field is required.
        binding.vrtloginEditEmail.setText("screen@")
        assertEquals(activity.getString(R.string.vrtlogin_error_email), binding.vrtloginInputEmail.error)
        binding.vrtloginEditEmail.setText("")
        assertEquals(activity.getString(R.string.vrtlogin_error_required), binding.vrtloginInputEmail.error)

        // The surrounding spaces must not count against the address: no error is shown and the
        // login goes on.
        binding.login(" screen@example.com ", "secret1")
        assertNull(binding.vrtloginInputEmail.error)
        var finish: Intent? = null
        // Waits until the finish screen is started for a result, keeping its intent.
        FakeLoginBff.idleUntil { shadowOf(activity).nextStartedActivityForResult?.also { finish = it.intent } != null }
        assertEquals(VrtFinishLogin::class.java.name, finish!!.component!!.className)
        assertTrue(finish!!.getParcelableExtra<Result>(VrtLoginActivity.EXTRA_RESULT) is Result.GigyaLoginSuccess)
        assertEquals("email", finish!!.getStringExtra(VrtLoginActivity.EXTRA_SCOPES))

        // Whatever the finish screen returns, here UserCanceled, must be handed back unchanged
        // with RESULT_OK.
        val data = Intent().putExtra("result", Result.UserCanceled)
        shadowOf(activity).receiveResult(finish, Activity.RESULT_OK, data)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(Result.UserCanceled, shadowOf(activity).resultIntent.getParcelableExtra<Result>("result"))
    }

    @Test
    fun wrongPasswordShowsError() {
        runBlocking { VrtLogin.register("wrong@example.com", "secret1") }
        val (activity, binding) = start()
        binding.login("wrong@example.com", "other")
        // A wrong password shows the credentials error in a snackbar and starts no other screen.
        FakeLoginBff.idleUntil { binding.root.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null }
        assertEquals(activity.getString(R.string.vrtlogin_error_credentials),
            binding.root.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun registerWithTakenAddressPrefillsLogin() {
        // The fake's /email-available answers false for this address.
        FakeLoginBff.takenEmails += "taken2@example.com"
        val (activity, binding) = start()
        binding.vrtlognButtonRegister.performClick()
        val registerIntent = shadowOf(activity).nextStartedActivityForResult.intent
        val register = Robolectric.buildActivity(VrtRegisterActivity::class.java, registerIntent).setup().get()
        register.findViewById<TextView>(R.id.vrtlogin_form_edit_email).text = "taken2@example.com"
        register.findViewById<TextView>(R.id.vrtlogin_form_edit_password).text = "secret1"
        register.findViewById<TextView>(R.id.vrtlogin_form_button_submit).performClick()
        FakeLoginBff.idleUntil { register.isFinishing }
        // Hands the register screen's result to the login screen, which must fill in the taken
        // address.
        shadowOf(activity).receiveResult(registerIntent, shadowOf(register).resultCode, shadowOf(register).resultIntent)
        assertEquals("taken2@example.com", binding.vrtloginEditEmail.text.toString())
    }

    @Test
    fun forgotPasswordConfirmsOnlyForKnownAddress() {
        runBlocking { VrtLogin.register("forgot@example.com", "secret1") }
        val screen = Robolectric.buildActivity(VrtForgotPasswordActivity::class.java).setup().get()
        val title = screen.findViewById<TextView>(R.id.vrtlogin_form_title)
        screen.findViewById<TextView>(R.id.vrtlogin_form_edit_email).text = "nobody@example.com"
        screen.findViewById<TextView>(R.id.vrtlogin_form_button_submit).performClick()
        FakeLoginBff.idleUntil { screen.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null }
        // After an unknown address a snackbar appears and the title stays unchanged.
        assertEquals(screen.getString(R.string.vrtlogin_forgot_password_title), title.text.toString())

        screen.findViewById<TextView>(R.id.vrtlogin_form_edit_email).text = "forgot@example.com"
        screen.findViewById<TextView>(R.id.vrtlogin_form_button_submit).performClick()
        // For a registered address the title switches to the sent text.
        FakeLoginBff.idleUntil { title.text.toString() == screen.getString(R.string.vrtlogin_forgot_password_sent) }
    }

    @Test
    fun linkScreenLinksWithThePasswordOfTheExistingAccount() {
        runBlocking { VrtLogin.register("link@example.com", "secret1") }
        val conflict = Result.GigyaAccountsConflict("reg-2", "link@example.com", listOf("site", "google"))
        val intent = Intent(FakeLoginBff.application(), VrtLinkSocialAccount::class.java).putExtra(VrtLoginActivity.EXTRA_RESULT, conflict)
        val screen = Robolectric.buildActivity(VrtLinkSocialAccount::class.java, intent).setup().get()
        // For this conflict the screen shows one button in its buttons container.
        assertEquals(1, screen.findViewById<android.view.ViewGroup>(R.id.vrtlogin_form_buttons_container).childCount)
        screen.findViewById<TextView>(R.id.vrtlogin_form_edit_password).text = "secret1"
        screen.findViewById<TextView>(R.id.vrtlogin_form_button_submit).performClick()
        // The existing account's password links the accounts: the screen finishes with RESULT_OK
        // and a GigyaLoginSuccess.
        FakeLoginBff.idleUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(shadowOf(screen).resultIntent.getParcelableExtra<Result>(VrtLoginActivity.EXTRA_RESULT) is Result.GigyaLoginSuccess)
    }
}
