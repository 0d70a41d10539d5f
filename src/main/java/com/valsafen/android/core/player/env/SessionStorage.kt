package com.valsafen.android.core.player.env

import java.util.concurrent.ConcurrentHashMap

/**
 * Values kept for the life of the app process (the player session), like a web page's session
 * storage.
 */
class SessionStorage {
    private val properties = ConcurrentHashMap<String, String>()

    fun getProperty(key: String): String? = properties[key]

    fun setProperty(key: String, value: String) {
        properties[key] = value
    }

    fun clearProperty(key: String) {
        properties.remove(key)
    }
}
