/*
 * Adapts a Gigya SDK callback to one resume of a coroutine continuation: success answers are
 * sorted by response type and errors by error code, with the error data parsed as JSON.
 */
package be.zaltator.login.core

import be.zaltator.login.core.model.GigyaErrorDetails
import be.zaltator.login.core.model.GigyaTokens
import be.zaltator.login.core.model.GigyaValidationError
import be.zaltator.login.core.model.Result
import com.gigya.android.sdk.GigyaCallback
import com.gigya.android.sdk.account.models.GigyaAccount
import com.gigya.android.sdk.network.GigyaError
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

private const val ERROR_CANCELED = 200001
/**
 * Gigya error code that onError maps to GigyaAccountsConflict, reading regToken, loginID and
 * loginProviders from the error data.
 */
private const val ERROR_ACCOUNTS_CONFLICT = 403043

/**
 * Resumes [cont] with the Result of a Gigya call: a session gives GigyaLoginSuccess, any other
 * answer Success; errors give UserCanceled, GigyaAccountsConflict or GigyaFailure.
 */
internal fun gigyaLoginCallback(cont: CancellableContinuation<Result>): GigyaCallback<Any?> =
    object : GigyaCallback<Any?>() {
        override fun onSuccess(response: Any?) {
            // An account is reduced to its uid, signature and signature timestamp, and a null
            // response falls through to Success.
            val result = when (response) {
                is GigyaAccount -> Result.GigyaLoginSuccess(
                    GigyaTokens(response.uid, response.uidSignature, response.signatureTimestamp)
                )
                is GigyaTokens -> Result.GigyaLoginSuccess(response)
                else -> Result.Success
            }
            // Skips resuming a continuation that is no longer active, such as one already
            // cancelled or resumed.
            if (cont.isActive) cont.resume(result)
        }

        override fun onError(error: GigyaError?) {
            // This is null when the error or its data is missing or the data is not a JSON object,
            // so the lookups below fall back.
            val data = error?.data?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() }
            val result = when (error?.errorCode) {
                ERROR_CANCELED -> Result.UserCanceled
                ERROR_ACCOUNTS_CONFLICT -> Result.GigyaAccountsConflict(
                    regToken = data?.string("regToken").orEmpty(),
                    email = data?.string("loginID"),
                    loginProviders = data?.getAsJsonArray("loginProviders")?.map { it.asString }.orEmpty()
                )
                else -> Result.GigyaFailure(
                    GigyaErrorDetails(
                        error?.errorCode ?: 0,
                        error?.localizedMessage,
                        data?.getAsJsonArray("validationErrors")?.map {
                            val item = it.asJsonObject
                            // A validation item without an errorCode gets 0.
                            GigyaValidationError(item.get("errorCode")?.asInt ?: 0, item.string("message"), item.string("fieldName"))
                        }
                    )
                )
            }
            if (cont.isActive) cont.resume(result)
        }
    }

/**
 * Returns null when the key is absent or its value is not a primitive, such as an array, an object
 * or JSON null.
 */
private fun JsonObject.string(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString
