package be.zaltator.login.userservices.model

/**
 * A social sign-in provider; [name] is the Gigya provider id ("google", "facebook", ...).
 */
data class SocialProvider(val name: String, val displayName: String?, val enabled: Boolean = true)
