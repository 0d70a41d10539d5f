package be.zaltator.mobile.lib.model

/** Tokens the media services and the cast receiver accept for protected media. */
data class PlayerAuthentication(
    val videoIdentityToken: String? = null,
    val userServicesIdentityToken: String? = null
)
