/*
 * Tests DefaultDrmSession over a shadowed MediaDrm while it creates an offline licence: a key
 * request is made from PSSH init data, the response is applied, and the key set is stored in
 * shared preferences. newSession wires up a listener that records messages and the close, plus an
 * event callback that records offline session events, so the tests can check what the session
 * emitted. The helpers build PSSH boxes byte by byte to test which box is used and where key ids
 * are read from.
 */
package com.valsafen.android.internal.drm

import android.media.MediaDrm
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.mediacodec.bridge.DrmOfflineSessionStorage
import com.valsafen.mediacodec.bridge.DrmSession
import com.valsafen.mediacodec.event.DrmOfflineSessionEvent
import com.valsafen.mediacodec.playerext.AVSynchronizer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.nio.ByteBuffer
import java.util.Base64
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class])
class DefaultDrmSessionTest {
    /**
     * A fixed key id, so the stored preference key and the event contents can be checked exactly.
     */
    private val keyId = UUID.fromString("00112233-4455-6677-8899-aabbccddeeff")
    private val playReady = UUID.fromString("9a04f079-9840-4286-ab92-e65be0885f95")
    private val events = ArrayList<DrmOfflineSessionEvent>()
    private val messages = ArrayList<Pair<String, ByteArray>>()
    private var closed = false

    /**
     * Creates the offline storage before the session, then opens a Widevine session and marks it
     * as creating an offline licence, which the tests rely on for storage and events.
     */
    private fun newSession(): DefaultDrmSession {
        DrmOfflineSessionStorage.createInstance(RuntimeEnvironment.getApplication())
        val drm = MediaDrm(WIDEVINE_UUID)
        val session = DefaultDrmSession(drm, drm.openSession(), 1, AVSynchronizer()) { events.add(it as DrmOfflineSessionEvent) }
        session.addEventsListener(object : DrmSession.EventsListener {
            override fun onClose() { closed = true }
            override fun onMessage(messageType: String, message: ByteBuffer) {
                // Copies the bytes left in the buffer into an array so they can be compared after
                // the call.
                messages.add(messageType to ByteArray(message.remaining()).also { message.get(it) })
            }
            override fun onKeysUpdated() {}
        })
        session.setCreatingOfflineLicense()
        return session
    }

    @Test
    fun offlineSessionMakesAKeyRequestTakesTheResponseAndKeepsTheKeys() {
        val session = newSession()
        // a PlayReady box first: the Widevine one is picked; its key id is in the protobuf data
        val widevineData = byteArrayOf(0x22, 2, 'i'.code.toByte(), 'd'.code.toByte(), 0x12, 16) + bytes(keyId)
        val initData = psshBox(playReady, byteArrayOf(1, 2, 3)) + psshBox(WIDEVINE_UUID, widevineData)

        // The request goes out as one license-request message whose payload is the whole init
        // data, with both boxes included.
        assertNull(session.generateRequest(0, initData).error)
        assertEquals("license-request", messages.single().first)
        assertArrayEquals(initData, messages[0].second)

        // Applying a response licenses the session, keeps the key id read from the Widevine box
        // and reports one offline event listing that id.
        assertNull(session.update("keys".toByteArray()).error)
        assertTrue(session.isLicensed())
        assertTrue(session.containsKeyId(bytes(keyId)))
        assertEquals(listOf(keyId), events.single().keyIds)
        val stored = RuntimeEnvironment.getApplication().getSharedPreferences("valsafen_drm_offline", 0)
        // The stored value is expected under key.<key id>, as Base64 of the key set text.
        assertEquals(Base64.getEncoder().encodeToString("keyset-[1]".toByteArray()), stored.getString("key.$keyId", null))

        session.close()
        assertTrue(closed)
    }

    @Test
    fun initDataWithoutAWidevineBoxFailsAndReportsTheOfflineError() {
        val session = newSession()
        // Without a Widevine box no request is sent, and the failure is reported as a content
        // protection error event.
        assertNotNull(session.generateRequest(0, psshBox(playReady, byteArrayOf(1))).error)
        assertTrue(messages.isEmpty())
        assertEquals(ErrorCode.CACHE_CONTENT_PROTECTION_ERROR, events.single().error!!.code)
        // An update with an empty response also fails and emits a second event.
        assertNotNull(session.update(ByteArray(0)).error)
        assertEquals(2, events.size)
    }

    @Test
    fun keyIdsOfAVersion1BoxComeFromItsHeader() {
        val other = UUID.randomUUID()
        // 68 bytes: 4 for size, 4 for type, 4 for version and flags with version 1 in the top
        // byte, 16 for the system id, 4 for a key id count of 2, two 16-byte key ids and a 4-byte
        // data size of 0.
        val box = ByteBuffer.allocate(68).putInt(68).putInt(0x70737368).putInt(1 shl 24).put(bytes(WIDEVINE_UUID))
            .putInt(2).put(bytes(keyId)).put(bytes(other)).putInt(0).array()
        // Key ids are expected in the order they appear in the header.
        assertEquals(listOf(keyId, other), getKeyIds(getPssh(box)))
    }

    private fun bytes(uuid: UUID) =
        ByteBuffer.allocate(16).putLong(uuid.mostSignificantBits).putLong(uuid.leastSignificantBits).array()

    private fun psshBox(system: UUID, data: ByteArray): ByteArray =
        ByteBuffer.allocate(32 + data.size).putInt(32 + data.size).putInt(0x70737368).putInt(0)
            .put(bytes(system)).putInt(data.size).put(data).array()
}
