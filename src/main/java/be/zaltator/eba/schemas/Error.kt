/*
 * Error context holding a message, code and stack trace as plain strings; any of them may be null
 * and is then sent as a null value.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class Error(
    val message: String?,
    val code: String?,
    val stackTrace: String?,
    override val schema: String = errorContextSchema,
) : Schema {
    companion object {
        private const val errorContextSchema =
            "iglu:be.zaltator/context_error/jsonschema/1-0-0"
    }

    override fun toMap(): Map<String, Any?> = mapOf(
        "errormessage" to this.message,
        "errorcode" to this.code,
        "errorstacktrace" to this.stackTrace,
    )
}
