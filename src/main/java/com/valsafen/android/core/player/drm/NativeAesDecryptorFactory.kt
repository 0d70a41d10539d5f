/*
 * Wraps construction of a NativeAesDecryptor in a Result, turning any constructor exception into a
 * failure that keeps the original as cause.
 */
package com.valsafen.android.core.player.drm

import com.valsafen.android.internal.util.Result
import java.nio.ByteBuffer

object NativeAesDecryptorFactory {

    fun create(key: ByteBuffer, iv: ByteBuffer): Result<NativeAesDecryptor> {
        return try {
            Result.success(NativeAesDecryptor(key, iv))
        } catch (e: Exception) {
            Result.failure(Exception("Error during initialization of the AES128 decryptor.", e))
        }
    }
}
