package com.valsafen.mediacodec.bridge

import android.content.Context
import android.content.SharedPreferences
import android.media.MediaDrm
import android.util.Base64
import java.util.UUID

/**
 * Keeps offline DRM licences on the device: the key set id saved for each key id, and the key ids
 * each caching task holds.
 */
class DrmOfflineSessionStorage private constructor(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("valsafen_drm_offline", Context.MODE_PRIVATE)

    fun saveTaskDrmData(taskId: String, keyIds: List<UUID>) {
        preferences.edit().putString(TASK + taskId, keyIds.joinToString(",")).apply()
    }

    /**
     * Forgets the task's key ids and the key sets saved for them.
     */
    fun removeTaskDrmData(taskId: String) {
        val editor = preferences.edit().remove(TASK + taskId)
        preferences.getString(TASK + taskId, null)?.split(',')?.forEach { editor.remove(KEY + it) }
        editor.apply()
    }

    /**
     * Saves the offline key set id returned by the DRM for each of the key ids.
     */
    fun saveSessions(keyIds: List<UUID>, keySetId: ByteArray, mediaDrm: MediaDrm) {
        val encoded = Base64.encodeToString(keySetId, Base64.NO_WRAP)
        val editor = preferences.edit()
        keyIds.forEach { editor.putString(KEY + it, encoded) }
        editor.apply()
    }

    companion object {
        private const val TASK = "task."
        private const val KEY = "key."

        @Volatile
        private var instance: DrmOfflineSessionStorage? = null

        @JvmStatic
        fun createInstance(context: Context) {
            instance = DrmOfflineSessionStorage(context.applicationContext)
        }

        @JvmStatic
        fun getInstance(): DrmOfflineSessionStorage? = instance
    }
}
