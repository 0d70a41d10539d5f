/*
 * Open exception carrying an ErrorCode, so subclasses keep the code.
 */
package com.valsafen.android.api.error

open class ValsaFenException(val code: ErrorCode, message: String) : Exception(message)
