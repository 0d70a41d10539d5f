/*
 * Names the session storage key that LicenseSource also writes literally.
 */
package com.valsafen.android.internal.license2

private const val LICENSE_KEY_STORAGE = "ValsaFen.license"
