/*
 * Maps four login and logout outcomes to their action strings.
 */
package be.zaltator.login.core.analytics

internal enum class TrackableAction(val action: String) {
    LOGIN_SUCCESS("login_success"),
    LOGIN_FAILURE("login_failure"),
    LOGOUT_SUCCESS("logout_success"),
    LOGOUT_FAILURE("logout_failure"),
}
