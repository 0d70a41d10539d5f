package com.valsafen.android.internal.util.json.exception

import org.json.JSONArray
import org.json.JSONObject

/**
 * A JSONObject reader that prints a missing or mistyped value's exception and returns a default
 * (null, false or 0) instead of throwing.
 */
class ExceptionPrintingJSONObject(private val json: JSONObject?) {
    fun getString(name: String): String? = read(null) { it.getString(name) }

    fun getBoolean(name: String): Boolean = read(false) { it.getBoolean(name) }

    fun getInt(name: String): Int = read(0) { it.getInt(name) }

    fun getJSONObject(name: String): JSONObject? = read(null) { it.getJSONObject(name) }

    fun getJSONArray(name: String): JSONArray? = read(null) { it.getJSONArray(name) }

    private inline fun <T> read(default: T, get: (JSONObject) -> T): T = try {
        get(json ?: throw NullPointerException("no JSON object"))
    } catch (e: Exception) {
        e.printStackTrace()
        default
    }
}

/**
 * The JSONArray counterpart of ExceptionPrintingJSONObject.
 */
class ExceptionPrintingJSONArray(private val json: JSONArray?)
