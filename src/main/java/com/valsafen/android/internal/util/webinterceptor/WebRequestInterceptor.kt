package com.valsafen.android.internal.util.webinterceptor

/**
 * Lets the native side answer the web player's requests (web engine part; not in this build).
 */
class WebRequestInterceptor
