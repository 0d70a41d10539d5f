/*
 * Holds one validation failure with its code, optional message and optional field name.
 */
package be.zaltator.login.core.model

public data class GigyaValidationError internal constructor(
    val errorCode: Int,
    val message: String?,
    val fieldName: String?
)
