package be.zaltator.eba.persistence

import android.content.Context

/**
 * The debugger code, kept in the preferences file named preferencesSuiteName. Null removes it.
 */
class PersistentDebugCode(context: Context, preferencesSuiteName: String) {
    private val preferences = context.getSharedPreferences(preferencesSuiteName, Context.MODE_PRIVATE)

    var code: String?
        get() = preferences.getString(debugCodeKey, null)
        set(value) = preferences.edit().apply { if (value == null) remove(debugCodeKey) else putString(debugCodeKey, value) }.apply()

    companion object {
        private const val debugCodeKey = "debugCode"
    }
}
