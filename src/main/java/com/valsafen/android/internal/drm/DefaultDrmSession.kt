/*
 * Wraps one MediaDrm session and the MediaCrypto bound to it, behind the DrmSession interface.
 * generateRequest extracts key ids from the init data, builds a streaming or offline key request
 * and hands its bytes to listeners as a "license-request" message. update feeds the license
 * response back, marks the session licensed and starts the AV synchronizer. In offline mode it
 * also stores the key set and reports the result through a DrmOfflineSessionEvent. Key status
 * changes fill a map that queryKeyStatus copies out, and an expired key makes renewSession reopen
 * both the session and the crypto object. setCreatingOfflineLicense must be called before
 * generateRequest to get an offline key request.
 */
package com.valsafen.android.internal.drm

import android.media.MediaCrypto
import android.media.MediaDrm
import android.media.MediaDrm.KeyStatus
import com.valsafen.android.api.cache.CachingTaskError
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.internal.common.InternalLog
import com.valsafen.android.internal.util.Result
import com.valsafen.ext.org.mp4parser.tools.UUIDConverter
import com.valsafen.mediacodec.bridge.DrmOfflineSessionStorage
import com.valsafen.mediacodec.bridge.DrmSession
import com.valsafen.mediacodec.event.DrmOfflineSessionEvent
import com.valsafen.mediacodec.event.EventDispatcher
import com.valsafen.mediacodec.playerext.AVSynchronizer
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.util.Arrays
import java.util.UUID

internal class DefaultDrmSession(mediaDrm: MediaDrm,
                                 sessionId: ByteArray,
                                 id: Int,
                                 synchronizer: AVSynchronizer,
                                 eventDispatcher: EventDispatcher
                                 ) : DrmSession {
    companion object {
        private val TAG = "DefaultDrmSession"
    }
    private val mediaDrm: MediaDrm
    /**
     * Key ids are taken from the PSSH in generateRequest or passed to restoreOfflineKeys. update
     * saves them with an offline key set, and containsKeyId checks against them.
     */
    private val keyIds: MutableList<UUID>
    /**
     * This is a var because renewSession replaces it with a newly opened session.
     */
    private var sessionId: ByteArray
    /**
     * Set by update or restoreOfflineKeys and cleared by remove or renewal. It gates
     * containsKeyId, onKeyStatusChange and renewSession.
     */
    private var licensed = false
    private var provisioned = false
    private var mediaCrypto: MediaCrypto
    private val listeners: MutableList<DrmSession.EventsListener>
    private val avSynchronizer: AVSynchronizer
    /**
     * Maps a key id string to a status name from DrmSessionStatus. generateRequest clears it and
     * renewSession replaces its contents.
     */
    private val keyStatusMap: MutableMap<String, String>
    /**
     * The index that getId returns, separate from the MediaDrm session id bytes.
     */
    private val sessionIndex: Int
    /**
     * Once set, it stays set for the life of the object, and it decides both the key type and
     * whether failures are also dispatched as offline session errors.
     */
    private var creatingOfflineLicense = false
    private val eventDispatcher: EventDispatcher

    override fun addEventsListener(listener: DrmSession.EventsListener) {
        listeners.add(listener)
    }

    /**
     * Listeners get onClose and are then cleared, so they receive no further messages or key
     * updates.
     */
    override fun close(): Result<Unit> {
        mediaDrm.closeSession(sessionId)
        mediaCrypto.release()
        for (listener in listeners) {
            listener.onClose()
        }
        listeners.clear()
        return Result.success(Unit)
    }

    override fun generateRequest(dataType: Int, data: ByteArray): Result<Unit> {
        InternalLog.logVerbose(
            TAG,
            "Generate request: $dataType Data length: ${data.size}"
        )
        // Statuses from any earlier request are dropped before the new one is built.
        keyStatusMap.clear()
        return try {
            val pssh = getPssh(data)
            keyIds.clear()
            keyIds.addAll(getKeyIds(pssh))
            for (keyId in keyIds) {
                InternalLog.logVerbose(TAG, "KeyId = $keyId")
            }
            val drmRequest = mediaDrm.getKeyRequest(
                sessionId,
                data,
                null,
                if (creatingOfflineLicense) MediaDrm.KEY_TYPE_OFFLINE else MediaDrm.KEY_TYPE_STREAMING,
                null
            )
            val drmData = drmRequest.getData()
            for (listener in listeners) {
                // Each listener gets its own ByteBuffer wrapper with its own position over the
                // same request bytes.
                listener.onMessage("license-request", ByteBuffer.wrap(drmData))
            }
            Result.success(Unit)
        } catch (e: Exception) {
            InternalLog.logError(TAG, "Get drm request exception: $e")
            // In offline mode the failure is also dispatched as a DrmOfflineSessionEvent with
            // CACHE_CONTENT_PROTECTION_ERROR, so caching code hears about it as well as the caller
            // of this method.
            if (creatingOfflineLicense) {
                eventDispatcher.dispatchEvent(DrmOfflineSessionEvent(null, CachingTaskError(
                    ErrorCode.CACHE_CONTENT_PROTECTION_ERROR,
                    "Get drm request exception: ${e.message}")))
            }
            Result.failure(e)
        }
    }

    override fun getId(): Int = sessionIndex

    fun getMediaCrypto(): MediaCrypto = mediaCrypto

    /**
     * Returns a snapshot copy, so later status changes do not appear in it and callers cannot
     * change the session's map.
     */
    override fun queryKeyStatus(): Map<String, String> = HashMap(keyStatusMap)

    /**
     * The MediaDrm session stays open. Clearing licensed and keyIds makes containsKeyId return
     * false until update or restoreOfflineKeys runs again.
     */
    override fun remove(): Result<Unit> {
        licensed = false
        keyIds.clear()
        mediaDrm.removeKeys(sessionId)
        return Result.success(Unit)
    }

    override fun removeEventsListener(listener: DrmSession.EventsListener) {
        listeners.remove(listener)
    }

    override fun setCreatingOfflineLicense() {
        creatingOfflineLicense = true
    }

    /**
     * Synchronized with renewSession and isLicensedWithoutKeys, so a key response is never applied
     * while the session id is being swapped.
     */
    @Synchronized
    override fun update(keys: ByteArray): Result<Unit> = try {
        InternalLog.logVerbose(TAG, "Starting updates. Keys length: ${keys.size}")
        val keySetId = mediaDrm.provideKeyResponse(sessionId, keys)

        val keyMap = mediaDrm.queryKeyStatus(sessionId)
        InternalLog.logVerbose(TAG,
                "DRM key response successful. Key map size: ${keyMap.size} SessionId: ${Arrays.toString(sessionId)} Status: $keyMap")
        licensed = true
        avSynchronizer.drmStart()
        InternalLog.logVerbose(TAG, "Finishing session updates OK. Session id = ${Arrays.toString(keySetId)} Offline: $creatingOfflineLicense")

        // The key set is saved only for offline requests that returned a non-empty key set id. It
        // is stored together with the key ids from the last generateRequest.
        if (creatingOfflineLicense && keySetId != null && keySetId.isNotEmpty()) {
            val offlineSessionStorage = DrmOfflineSessionStorage.getInstance()
            if (offlineSessionStorage != null) {
                offlineSessionStorage.saveSessions(keyIds, keySetId, mediaDrm)
                eventDispatcher.dispatchEvent(DrmOfflineSessionEvent(
                    keyIds, null))
            } else {
                eventDispatcher.dispatchEvent(DrmOfflineSessionEvent(
                    null, CachingTaskError(ErrorCode.CACHE_CONTENT_PROTECTION_ERROR,"No license storage")
                ))
            }
        }
        Result.success(Unit)
    } catch (e: Exception) {
        InternalLog.logError(TAG, "Exception on drm key response providing: $e")
        if (creatingOfflineLicense) {
            eventDispatcher.dispatchEvent(DrmOfflineSessionEvent(null, CachingTaskError(
                ErrorCode.CACHE_CONTENT_PROTECTION_ERROR,
                "Exception on drm key response providing: ${e.message}")))
        }
        Result.failure(e)
    }

    /**
     * @param keyIds The keys IDs
     * @param offlineKeySetId The offline keys
     * @return Have we successfully restored the license?
     */
    fun restoreOfflineKeys(keyIds: List<UUID>, offlineKeySetId: ByteArray): Boolean {
        try {
            // If restoring fails, the session is left unlicensed with no key ids, and false is
            // returned instead of a Result.
            mediaDrm.restoreKeys(sessionId, offlineKeySetId)
            this.keyIds.clear()
            this.keyIds.addAll(keyIds)
            licensed = true
            InternalLog.logVerbose(TAG, "Restore key success")
        } catch (e: Exception) {
            licensed = false
            this.keyIds.clear()
            return false
        }
        return true
    }

    /**
     * Ignored unless licensed. Key ID bytes become the map key one char per byte (ISO-8859-1), so
     * distinct IDs stay distinct. Codes with no status name are skipped. The first expired key
     * stops the loop: the session is renewed and the remaining entries are dropped.
     */
    fun onKeyStatusChange(status: List<KeyStatus>) {
        if (licensed) {
            for (keyStatus in status) {
                val keyId = String(keyStatus.getKeyId(), StandardCharsets.ISO_8859_1)
                val statusName: String? = DrmSessionStatus.getStatusName(keyStatus.getStatusCode())
                if (statusName != null) {
                    // Entries stored before the expired one are wiped when renewSession replaces
                    // the map. For example, with [A usable, B expired, C usable], A is stored, the
                    // session is renewed, C is never read, and listeners are notified once through
                    // renewAndNotify.
                    if (keyStatus.getStatusCode() == KeyStatus.STATUS_EXPIRED) {
                        renewAndNotify()
                        return
                    }
                    keyStatusMap.put(keyId, statusName)
                }
            }
            notifyKeysUpdated()
        }
    }

    @Synchronized
    private fun renewSession(): Boolean {
        if (licensed) {
            licensed = false
            try {
                mediaDrm.closeSession(sessionId)
                mediaCrypto.release()
                sessionId = mediaDrm.openSession()
                mediaCrypto = MediaCrypto(WIDEVINE_UUID, sessionId)
                keyStatusMap.clear()
                keyStatusMap.put("", "expired")
            } catch (e: Exception) {
                InternalLog.logError(TAG, "Renew session exception: $e")
                keyStatusMap.clear()
                keyStatusMap.put("", "internal-error")
            }
            return true
        }
        return false
    }

    @Synchronized
    fun isLicensedWithoutKeys(): Boolean = licensed && keyIds.isEmpty()

    fun isProvisioned(): Boolean = provisioned

    fun isLicensed(): Boolean = licensed

    fun getSessionId(): ByteArray = sessionId

    /**
     * The raw key id bytes are turned into a UUID and compared with the stored ids. The result is
     * false whenever the session is unlicensed or has no ids.
     */
    fun containsKeyId(keyId: ByteArray): Boolean {
        if (licensed && keyIds.isNotEmpty()) {
            val bufferKeyId = UUIDConverter.convert(keyId)
            for (uuid in keyIds) {
                if (uuid == bufferKeyId) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Listeners are cleared before close runs, so unlike a direct close call, none of them receive
     * onClose.
     */
    fun shutdown(): Result<Unit> {
        listeners.clear()
        close()
        return Result.success(Unit)
    }

    fun renewAndNotify() {
        if (renewSession()) {
            notifyKeysUpdated()
        }
    }

    fun markProvisioned() {
        provisioned = true
    }

    private fun notifyKeysUpdated() {
        for (listener in listeners) {
            listener.onKeysUpdated()
        }
    }

    /**
     * The crypto object is bound to the initial session id, and renewSession replaces both
     * together.
     */
    init {
        this.mediaDrm = mediaDrm
        this.sessionId = sessionId
        mediaCrypto = MediaCrypto(WIDEVINE_UUID, sessionId)
        keyIds = ArrayList<UUID>()
        listeners = ArrayList<DrmSession.EventsListener>()
        this.avSynchronizer = synchronizer
        keyStatusMap = HashMap<String, String>()
        sessionIndex = id
        this.eventDispatcher = eventDispatcher
    }
}
