package com.valsafen.android.internal.exceptions

/**
 * The player's view is gone (not created yet, or destroyed).
 */
class ViewUnavailableException(message: String) : Exception(message)
