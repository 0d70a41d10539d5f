package be.zaltator.login.userservices.model

/**
 * Answer of the login back end and of the finish page: success with tokens, or an error.
 */
data class VrtLoginResult(val success: Boolean?, val tokens: VrtTokens?, val error: String?)
