package be.zaltator.login.core.model

/**
 * No (refreshable) login is stored: the user has to log in.
 */
class LoginRequiredException : Exception("Login required")
