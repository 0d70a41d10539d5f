package com.valsafen.android.internal.dispatcher

/**
 * Relays the web player's events into the native player (web engine part; not in this build).
 */
class PlayerEventDispatcher
