package com.valsafen.android.internal.drm

import java.nio.ByteBuffer
import java.util.UUID

/** The system id of Widevine in PSSH boxes. */
internal val WIDEVINE_UUID: UUID = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)

private const val PSSH_TYPE = 0x70737368 // "pssh"

/**
 * Picks the Widevine PSSH box out of initialization data (one or more PSSH boxes in a row).
 * Throws IllegalArgumentException when there is none or the data is malformed.
 */
internal fun getPssh(initData: ByteArray): ByteArray {
    val buffer = ByteBuffer.wrap(initData)
    while (buffer.remaining() >= 32) {
        val start = buffer.position()
        val size = buffer.getInt()
        require(size >= 32 && size <= buffer.remaining() + 4) { "Malformed PSSH box" }
        if (buffer.getInt() == PSSH_TYPE) {
            buffer.getInt() // version and flags
            if (UUID(buffer.getLong(), buffer.getLong()) == WIDEVINE_UUID) {
                return initData.copyOfRange(start, start + size)
            }
        }
        buffer.position(start + size)
    }
    throw IllegalArgumentException("No Widevine PSSH box")
}

/**
 * The key ids of a PSSH box: from the box header (version 1), else from the Widevine data
 * (protobuf field 2, one 16-byte id each).
 */
internal fun getKeyIds(pssh: ByteArray): List<UUID> {
    val buffer = ByteBuffer.wrap(pssh)
    buffer.position(8)
    val version = buffer.get().toInt()
    buffer.position(28)
    val keyIds = ArrayList<UUID>()
    if (version > 0) {
        repeat(buffer.getInt()) { keyIds.add(UUID(buffer.getLong(), buffer.getLong())) }
        return keyIds
    }
    val data = ByteBuffer.wrap(pssh, 32, buffer.getInt())
    while (data.hasRemaining()) {
        val tag = readVarint(data).toInt()
        when (tag and 7) {
            0 -> readVarint(data)
            1 -> data.position(data.position() + 8)
            2 -> {
                val length = readVarint(data).toInt()
                if (tag ushr 3 == 2 && length == 16) {
                    keyIds.add(UUID(data.getLong(), data.getLong()))
                } else {
                    data.position(data.position() + length)
                }
            }
            5 -> data.position(data.position() + 4)
            else -> throw IllegalArgumentException("Malformed Widevine PSSH data")
        }
    }
    return keyIds
}

private fun readVarint(buffer: ByteBuffer): Long {
    var value = 0L
    var shift = 0
    while (true) {
        val b = buffer.get().toInt()
        value = value or ((b and 0x7f).toLong() shl shift)
        if (b and 0x80 == 0) return value
        shift += 7
    }
}
