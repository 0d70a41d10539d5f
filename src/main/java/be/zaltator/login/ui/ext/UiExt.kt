package be.zaltator.login.ui.ext

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import be.zaltator.login.core.model.Result
import be.zaltator.login.ui.R
import com.google.android.material.snackbar.Snackbar

/**
 * Text for a Gigya error: known codes get their own message, others the Gigya message.
 */
fun gigyaErrorString(context: Context, failure: Result.GigyaFailure): String = when (failure.details.errorCode) {
    403042 -> context.getString(R.string.vrtlogin_error_credentials)
    403047 -> context.getString(R.string.vrtlogin_error_unknown_email)
    400003 -> context.getString(R.string.vrtlogin_error_email_exists)
    else -> failure.details.errorMessage ?: context.getString(R.string.vrtlogin_error_general)
}

fun redirectToMoreInfo(context: Context) {
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.vrtlogin_moreinfo_url))))
    } catch (e: ActivityNotFoundException) {
        // No browser: nothing to show.
    }
}

fun View.showSnackbarError(message: String) {
    Snackbar.make(this, message, Snackbar.LENGTH_LONG).show()
}

/** Shows the message for a login call that did not succeed (nothing for a canceled one). */
internal fun View.showResultError(result: Result) {
    when (result) {
        is Result.GigyaFailure -> showSnackbarError(gigyaErrorString(context, result))
        is Result.UserCanceled -> Unit
        else -> showSnackbarError(context.getString(R.string.vrtlogin_error_general))
    }
}
