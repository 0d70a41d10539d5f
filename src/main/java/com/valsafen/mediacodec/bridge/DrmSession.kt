package com.valsafen.mediacodec.bridge

import com.valsafen.android.internal.util.Result
import java.nio.ByteBuffer

/**
 * A content-protection session of the media codec pipeline, in the shape of EME: generate a key
 * request, take the response, report key statuses.
 */
interface DrmSession {
    fun addEventsListener(listener: EventsListener)
    fun removeEventsListener(listener: EventsListener)
    fun close(): Result<Unit>
    fun generateRequest(dataType: Int, data: ByteArray): Result<Unit>
    fun getId(): Int
    fun queryKeyStatus(): Map<String, String>
    fun remove(): Result<Unit>
    fun setCreatingOfflineLicense()
    fun update(keys: ByteArray): Result<Unit>

    interface EventsListener {
        fun onClose()

        /** messageType "license-request": the message is the request to send to the licence server. */
        fun onMessage(messageType: String, message: ByteBuffer)

        fun onKeysUpdated()
    }
}
