package com.valsafen.android.internal.bridge

/**
 * Carries messages between the native player and the web player (web engine part; not in this build).
 */
class MessageBridge
