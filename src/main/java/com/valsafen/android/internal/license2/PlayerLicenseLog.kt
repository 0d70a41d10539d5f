/*
 * Declares a file-private log tag for player license handling.
 */
package com.valsafen.android.internal.license2

private const val TAG = "PlayerLicenseHandler"
