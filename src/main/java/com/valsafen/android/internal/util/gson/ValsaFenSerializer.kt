package com.valsafen.android.internal.util.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.lang.reflect.Type

/**
 * The SDK's one Gson set-up. Adapters registered here apply to every later toJson.
 */
object ValsaFenSerializer {
    private val builder = GsonBuilder().disableHtmlEscaping()

    @Volatile
    private var gson: Gson = builder.create()

    /**
     * @param hierarchy true to apply the adapter to subclasses of the type as well
     */
    @JvmStatic
    @Synchronized
    fun registerTypeAdapter(type: Type, adapter: Any, hierarchy: Boolean) {
        if (hierarchy) builder.registerTypeHierarchyAdapter(type as Class<*>, adapter) else builder.registerTypeAdapter(type, adapter)
        gson = builder.create()
    }

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)
}
