/*
 * Callback for a stopped load, which a lambda can implement.
 */
package com.valsafen.android.internal.webview

fun interface OnLoadStoppedListener {
    fun handleEvent()
}
