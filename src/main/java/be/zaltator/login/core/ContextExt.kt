package be.zaltator.login.core

import android.content.Context
import android.content.SharedPreferences

internal val Context.vrtLoginPreferences: SharedPreferences
    get() = getSharedPreferences("vrtlogin", Context.MODE_PRIVATE)

/** Country of the first configured locale, e.g. "BE". */
internal val Context.localeRegion: String
    get() = resources.configuration.locales[0].country
