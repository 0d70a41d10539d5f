package be.zaltator.login.core.model

/**
 * The constructor is internal, so callers outside this module can only read instances.
 */
public data class GigyaErrorDetails internal constructor(
    val errorCode: Int,
    val errorMessage: String?,

    /**
     * A list of details associated to this error, or null if no details are available.
     */
    val validationErrors: List<GigyaValidationError>?,
)
