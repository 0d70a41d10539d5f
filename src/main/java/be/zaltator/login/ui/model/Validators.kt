/*
 * Text rules: non-blank, or trimmed text wholly matching a regex.
 */
package be.zaltator.login.ui.model

object Validators {
    fun required(value: String): Boolean = value.isNotBlank()

    fun matchRegex(regex: Regex): (String) -> Boolean = { regex.matches(it.trim()) }
}
