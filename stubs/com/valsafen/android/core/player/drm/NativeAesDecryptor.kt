// Stand-in for the engine's native AES-128 decryptor (a native library, not rebuilt here): hands
// the work to the JDK's crypto (AES/CBC with PKCS#7 padding, as HLS AES-128 segments use).
package com.valsafen.android.core.player.drm

import java.nio.ByteBuffer
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class NativeAesDecryptor(key: ByteBuffer, iv: ByteBuffer) {
    private val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
        init(Cipher.DECRYPT_MODE, SecretKeySpec(bytes(key), "AES"), IvParameterSpec(bytes(iv)))
    }

    fun decrypt(data: ByteArray): ByteArray = cipher.doFinal(data)

    private fun bytes(buffer: ByteBuffer): ByteArray = ByteArray(buffer.remaining()).also { buffer.duplicate().get(it) }
}
