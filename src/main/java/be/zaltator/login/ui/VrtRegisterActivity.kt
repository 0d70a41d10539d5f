/*
 * On submit it first asks VrtLogin whether the trimmed address is free, and only then registers
 * it. A taken address ends the screen at once without trying to register; a register call that
 * returns anything but GigyaLoginSuccess leaves the form open with an error.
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
import be.zaltator.login.ui.VrtLoginActivity.Companion.EXTRA_EMAIL
import be.zaltator.login.ui.VrtLoginActivity.Companion.EXTRA_RESULT
import be.zaltator.login.ui.VrtLoginActivity.Companion.RESULT_CANCELED_WITH_EXTRAS
import be.zaltator.login.ui.ext.showResultError
import be.zaltator.login.ui.model.Validation
import be.zaltator.login.ui.model.Validators
import kotlinx.coroutines.launch

/**
 * Creates an account with e-mail and password. An address that already has an account is handed
 * back (RESULT_CANCELED_WITH_EXTRAS, EXTRA_EMAIL) to log in with; a new account is handed back as
 * EXTRA_RESULT for the finish screen.
 */
class VrtRegisterActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_form)
        val container = findViewById<View>(R.id.vrtlogin_form_container)
        val email = findViewById<EditText>(R.id.vrtlogin_form_edit_email)
        val password = findViewById<EditText>(R.id.vrtlogin_form_edit_password)
        findViewById<TextView>(R.id.vrtlogin_form_title).setText(R.string.vrtlogin_register_title)
        Validation.validateInput(findViewById(R.id.vrtlogin_form_input_email), email, Validators::required to R.string.vrtlogin_error_required)
        // Both fields get the same required-value check and error text.
        Validation.validateInput(findViewById(R.id.vrtlogin_form_input_password), password, Validators::required to R.string.vrtlogin_error_required)

        findViewById<Button>(R.id.vrtlogin_form_button_submit).apply {
            setText(R.string.vrtlogin_register)
            setOnClickListener {
                // Each click launches a new coroutine in the lifecycle scope, which is canceled
                // when the activity is destroyed.
                lifecycleScope.launch {
                    // The address is trimmed for both calls, while the password is sent exactly as
                    // typed, spaces included.
                    val address = email.text.toString().trim()
                    if (!VrtLogin.isEmailAvailable(address)) {
                        setResult(RESULT_CANCELED_WITH_EXTRAS, Intent().putExtra(EXTRA_EMAIL, address))
                        finish()
                        // return@launch leaves only this coroutine, so nothing after finish runs
                        // for this click.
                        return@launch
                    }
                    val result = VrtLogin.register(address, password.text.toString())
                    if (result is Result.GigyaLoginSuccess) {
                        // The GigyaLoginSuccess itself is the extra, so the receiver reads it back
                        // through its parcel CREATOR.
                        setResult(RESULT_OK, Intent().putExtra(EXTRA_RESULT, result))
                        finish()
                    } else {
                        // Failures keep the screen open, so the user can correct the input and
                        // submit again.
                        container.showResultError(result)
                    }
                }
            }
        }
    }
}
