/*
 * Exercises several core helpers under Robolectric: TaskRunner ordering and its tolerance of a
 * failing task, matching licence hosts against source URLs, ASCII-only JSON and HTTP encoding
 * round trips, and AES-CBC decryption through NativeAesDecryptorFactory. Each test builds its own
 * inputs, and the source helper turns URL strings into a SourceDescription for the licence checks.
 */
package com.valsafen.android.internal

import android.os.Looper
import com.google.gson.Gson
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.core.player.drm.NativeAesDecryptorFactory
import com.valsafen.android.internal.common.Encoders
import com.valsafen.android.internal.common.JsonUtil
import com.valsafen.android.internal.common.TaskRunner
import com.valsafen.android.internal.license2.License
import com.valsafen.android.internal.license2.LicenseChecker
import com.valsafen.android.internal.license2.LicenseChecker.ValidationResult
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class CoreUtilitiesTest {
    /**
     * Builds a SourceDescription with one TypedSource per URL, in the given order.
     */
    private fun source(vararg urls: String) = SourceDescription(urls.map { TypedSource(it) })

    @Test
    fun taskRunnerRunsTasksInOrderAndSurvivesAThrowingOne() {
        val results = ArrayList<String>()
        val runner = TaskRunner()
        class Task(val name: String, val fail: Boolean) : TaskRunner.Task2<String>() {
            // The failing task throws from its background step, and the test expects it to give no
            // result while the task after it still runs.
            override fun doInBackground(): String = if (fail) throw IllegalStateException(name) else name
            override fun onPostExecute(result: String) { results.add(result) }
        }
        runner.execute(Task("first", false))
        runner.execute(Task("broken", true))
        runner.execute(Task("last", false))
        val end = System.currentTimeMillis() + 5_000
        // The test expects onPostExecute on the main looper, which Robolectric runs only when
        // idled, so the loop idles it until two results arrive or five seconds pass.
        while (results.size < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(listOf("first", "last"), results)
    }

    @Test
    fun licenceSourceCheckMatchesHostsSubDomainsAndIpPatterns() {
        val checker = LicenseChecker()
        val license = Gson().fromJson("""{"key":"k","domains_source":["vendor.example","10.0.*.1"]}""", License::class.java)
        // Both sources must pass: a.b.vendor.example. is a subdomain with a trailing root dot, and
        // the file URL has no host to restrict.
        assertEquals(ValidationResult.VALID, checker.checkPlayerLicenseForSource(license, source("https://a.b.vendor.example./x", "file:///sdcard/x.mp4")))
        assertEquals(ValidationResult.VALID, checker.checkPlayerLicenseForSource(license, source("//10.0.7.1/x")))
        assertEquals(ValidationResult.INVALID, checker.checkPlayerLicenseForSource(license, source("http://10.1.7.1/x")))
        // Here the listed domain is only the start of another host, and the test expects matching
        // on the end of the host, so this is refused.
        assertEquals(ValidationResult.INVALID, checker.checkPlayerLicenseForSource(license, source("https://vendor.example.evil.example/x")))
        // a licence without domains_source restricts no host (and does not crash the check)
        val unrestricted = Gson().fromJson("""{"key":"k"}""", License::class.java)
        assertEquals(ValidationResult.VALID, checker.checkPlayerLicenseForSource(unrestricted, source("https://any.example/x")))
        // The same licence with only a key is still expected to fail the general player licence
        // check.
        assertEquals(ValidationResult.INVALID, checker.checkPlayerLicense(unrestricted))
    }

    @Test
    fun encodersAndJsonGiveAsciiTextThatDecodesBack() {
        val json = JsonUtil.jsonStringifyAscii(mapOf("name" to "café €"))
        assertEquals("""{"name":"caf\u00e9 \u20ac"}""", json)
        // Encoding for HTTP and then decoding must give back the same text.
        assertEquals(json, Encoders.http.decode(Encoders.http.encode(json)))
        assertEquals("", Encoders.local.encode(null))
        try {
            // %zz is a percent sign followed by two non-hex characters, so decoding must throw
            // IllegalArgumentException, and reaching the next line means it did not.
            Encoders.http.decode("%zz")
            throw AssertionError("a malformed string decoded")
        } catch (expected: IllegalArgumentException) {
        }
    }

    @Test
    fun aesDecryptorDecryptsWithAGoodKeyAndReportsABadOne() {
        // A 16-byte key counting 0 to 15 and a reversed 16-byte IV give fixed input to the
        // standard JCE AES/CBC/PKCS5Padding cipher, and the native decryptor must undo its output.
        val key = ByteArray(16) { it.toByte() }
        val iv = ByteArray(16) { (15 - it).toByte() }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        val decryptor = NativeAesDecryptorFactory.create(ByteBuffer.wrap(key), ByteBuffer.wrap(iv)).value!!
        assertArrayEquals("segment".toByteArray(), decryptor.decrypt(cipher.doFinal("segment".toByteArray())))

        // Five bytes is not a valid AES key length, so creation is expected to return no decryptor
        // and an error that carries its cause.
        val bad = NativeAesDecryptorFactory.create(ByteBuffer.wrap(ByteArray(5)), ByteBuffer.wrap(iv))
        assertNull(bad.value)
        assertNotNull(bad.error!!.cause)
    }
}
