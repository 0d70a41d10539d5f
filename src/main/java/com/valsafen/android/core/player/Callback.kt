package com.valsafen.android.core.player

import com.valsafen.android.api.error.ErrorCode

/**
 * The result of an asynchronous core operation: a value, or an error code with a message.
 */
interface Callback<T> {
    fun onSuccess(result: T)

    fun onError(errorCode: ErrorCode, message: String)
}
