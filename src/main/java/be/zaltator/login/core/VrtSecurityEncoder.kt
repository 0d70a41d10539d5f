/*
 * Turns a string into Base64 text holding a fresh 12-byte IV followed by the AES-GCM ciphertext
 * and its 128-bit tag, and back again. decode takes the IV from the first 12 bytes, so both
 * methods must agree on IV_SIZE and on this layout. Any failure, including a wrong key or altered
 * text, makes decode return null.
 */
package be.zaltator.login.core

import android.content.SharedPreferences
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts stored login data with AES-GCM. The key is made once and kept in the login preferences.
 */
internal class VrtSecurityEncoder(private val preferences: SharedPreferences = VrtLogin.context!!.vrtLoginPreferences) {

    private val key by lazy {
        val stored = preferences.getString(KEY_PREF, null)
        // With no key stored yet, 32 random bytes (an AES-256 key) are made and saved; if that
        // preference is cleared, a new key is made and earlier values can no longer be decoded.
        val bytes = stored?.let { Base64.decode(it, Base64.NO_WRAP) } ?: ByteArray(32).also {
            SecureRandom().nextBytes(it)
            preferences.edit().putString(KEY_PREF, Base64.encodeToString(it, Base64.NO_WRAP)).apply()
        }
        SecretKeySpec(bytes, "AES")
    }

    fun encode(value: String): String {
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv))
        return Base64.encodeToString(iv + cipher.doFinal(value.toByteArray()), Base64.NO_WRAP)
    }

    /** Null when the value was not made by [encode] with this key. */
    fun decode(value: String): String? = try {
        val bytes = Base64.decode(value, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, bytes, 0, IV_SIZE))
        // Input shorter than the IV, or with a tag that does not check out, throws here and the
        // catch turns it into null.
        String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE))
    } catch (e: Exception) {
        null
    }

    private companion object {
        const val KEY_PREF = "encoder_key"
        const val IV_SIZE = 12
        const val TRANSFORMATION = "AES/GCM/NoPadding"
    }
}
