/*
 * Saves one completed login under a single preference key as Gson JSON encrypted by
 * VrtSecurityEncoder, and reads it back through the same steps in reverse.
 */
package be.zaltator.login.core.storage

import android.content.SharedPreferences
import be.zaltator.login.core.VrtSecurityEncoder
import be.zaltator.login.core.model.Result
import com.google.gson.Gson

/**
 * Keeps the completed login (tokens and user info) encrypted in the preferences.
 */
internal class LoginStorage(private val preferences: SharedPreferences, private val encoder: VrtSecurityEncoder) {

    data class Stored(val loginComplete: Result.LoginComplete?)

    private val gson = Gson()

    /**
     * A missing key, a value that decode rejects, or JSON that Gson cannot parse each gives
     * Stored(null), so callers see all three as no login.
     */
    fun retrieve(): Stored = Stored(
        preferences.getString(KEY, null)
            ?.let { encoder.decode(it) }
            ?.let { runCatching { gson.fromJson(it, Result.LoginComplete::class.java) }.getOrNull() }
    )

    /** Null removes the stored login. */
    fun store(loginComplete: Result.LoginComplete?) {
        if (loginComplete == null) {
            remove()
        } else {
            // apply writes in the background, so this returns before the value reaches disk.
            preferences.edit().putString(KEY, encoder.encode(gson.toJson(loginComplete))).apply()
        }
    }

    fun remove() {
        preferences.edit().remove(KEY).apply()
    }

    private companion object {
        const val KEY = "login_complete"
    }
}
