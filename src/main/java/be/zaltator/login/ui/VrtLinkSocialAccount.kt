/*
 * Reads the conflict from the intent, puts its address in a disabled email field and offers two
 * ways to link: the submit button with the typed password, and one button for each provider in the
 * conflict except "site". Both go through the local link helper, which ends the screen with
 * RESULT_OK only on GigyaLoginSuccess and otherwise shows the error and keeps the screen open.
 */
package be.zaltator.login.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import be.zaltator.login.core.VrtLogin
import be.zaltator.login.core.model.Result
import be.zaltator.login.ui.VrtLoginActivity.Companion.EXTRA_RESULT
import be.zaltator.login.ui.ext.showResultError
import be.zaltator.login.userservices.model.SocialProvider
import kotlinx.coroutines.launch

/**
 * Links a new sign-in to the account that already has the address (EXTRA_RESULT holds the
 * GigyaAccountsConflict): with the account's password or with one of its social providers. The
 * linked login is handed back as EXTRA_RESULT for the finish screen.
 */
class VrtLinkSocialAccount : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_form)
        @Suppress("DEPRECATION")
        val conflict = intent.getParcelableExtra<Result>(EXTRA_RESULT) as Result.GigyaAccountsConflict
        val container = findViewById<View>(R.id.vrtlogin_form_container)
        val password = findViewById<EditText>(R.id.vrtlogin_form_edit_password)
        findViewById<TextView>(R.id.vrtlogin_form_title).setText(R.string.vrtlogin_link_title)
        findViewById<EditText>(R.id.vrtlogin_form_edit_email).apply {
            setText(conflict.email)
            isEnabled = false
        }

        fun link(call: suspend () -> Result) {
            lifecycleScope.launch {
                val result = call()
                if (result is Result.GigyaLoginSuccess) {
                    setResult(RESULT_OK, Intent().putExtra(EXTRA_RESULT, result))
                    finish()
                } else {
                    container.showResultError(result)
                }
            }
        }
        findViewById<Button>(R.id.vrtlogin_form_button_submit).apply {
            setText(R.string.vrtlogin_link)
            setOnClickListener {
                // A null conflict email is sent as an empty string.
                link { VrtLogin.linkSiteToSocialAccount(conflict.email.orEmpty(), password.text.toString(), conflict.regToken) }
            }
        }
        // Each provider button is built with no display name, so its text falls back to the
        // provider name, and the clicked name is the one linked.
        conflict.loginProviders.filter { it != "site" }.forEach { provider ->
            SocialIconButton.addToList(findViewById(R.id.vrtlogin_form_buttons_container), SocialProvider(provider, null)) {
                link { VrtLogin.linkSocialToSocialAccount(it, conflict.regToken) }
            }
        }
    }
}
