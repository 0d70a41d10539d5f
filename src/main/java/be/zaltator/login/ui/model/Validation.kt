package be.zaltator.login.ui.model

import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import com.google.android.material.textfield.TextInputLayout

object Validation {
    /**
     * After each edit, and when the field loses focus, shows the message of the first rule the
     * text fails, or clears the error.
     */
    fun validateInput(layout: TextInputLayout, edit: EditText, vararg rules: Pair<(String) -> Boolean, Int>) {
        val validate = {
            val failed = rules.firstOrNull { (rule, _) -> !rule(edit.text.toString()) }
            layout.error = failed?.let { layout.context.getString(it.second) }
        }
        edit.doAfterTextChanged { validate() }
        edit.setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) validate() }
    }
}
