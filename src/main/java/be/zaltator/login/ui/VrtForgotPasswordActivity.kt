/*
 * Reuses the shared login form, hiding the password field and relabeling the title and button,
 * then on submit calls VrtLogin.forgotPassword with the trimmed address. A Success turns the title
 * into the sent text; any other result shows an error snackbar on the form container, and a
 * canceled one shows nothing.
 */
package be.zaltator.login.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import be.zaltator.login.core.VrtLogin
import be.zaltator.login.core.model.Result
import be.zaltator.login.ui.ext.showResultError
import be.zaltator.login.ui.model.Validation
import be.zaltator.login.ui.model.Validators
import kotlinx.coroutines.launch

/**
 * Asks for a password reset mail for an e-mail address and confirms that it was sent.
 */
class VrtForgotPasswordActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_form)
        val container = findViewById<View>(R.id.vrtlogin_form_container)
        val email = findViewById<EditText>(R.id.vrtlogin_form_edit_email)
        val title = findViewById<TextView>(R.id.vrtlogin_form_title)
        title.setText(R.string.vrtlogin_forgot_password_title)
        findViewById<View>(R.id.vrtlogin_form_input_password).visibility = View.GONE
        // Attaches the required-value check and its error text to the email input and its edit
        // text.
        Validation.validateInput(findViewById(R.id.vrtlogin_form_input_email), email, Validators::required to R.string.vrtlogin_error_required)

        findViewById<Button>(R.id.vrtlogin_form_button_submit).apply {
            setText(R.string.vrtlogin_forgot_password_send)
            setOnClickListener {
                // The call runs in the activity's lifecycle scope, so it is canceled if the
                // activity is destroyed; each click starts another call.
                lifecycleScope.launch {
                    val result = VrtLogin.forgotPassword(email.text.toString().trim())
                    if (result is Result.Success) {
                        title.setText(R.string.vrtlogin_forgot_password_sent)
                    } else {
                        container.showResultError(result)
                    }
                }
            }
        }
    }
}
