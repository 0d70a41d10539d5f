/*
 * Declares a file-private name for the session storage key.
 */
package com.valsafen.android.internal.report

private const val SESSION_KEY_STORAGE = "sessionId"
