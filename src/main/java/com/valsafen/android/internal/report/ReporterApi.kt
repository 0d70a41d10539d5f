/*
 * Posts an encoded report to a URL and provides the session id stamped on reports. sendReport
 * returns true once the body is sent and the response read into memory and discarded. It returns
 * false on any IOException.
 */
package com.valsafen.android.internal.report

import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.internal.network.HttpConnection
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URL
import java.util.UUID

internal class ReporterApi {
    fun sendReport(encoded: String, url: String): Boolean {
        try {
            val headers: MutableMap<String, String> = HashMap()
            headers["Content-Type"] = "application/x-www-form-urlencoded"
            headers["Accept"] = "text"
            val endpoint = URL(url)
            val connection = HttpConnection("POST", endpoint, headers)
            connection.open()
            val inputStream = ByteArrayInputStream(encoded.toByteArray())
            connection.send(inputStream)
            val out = ByteArrayOutputStream()
            // Receiving counts toward success; an IOException while reading the response also
            // yields false.
            connection.receive(out)
            return true
        } catch (e: IOException) {
            return false
        }
    }

    val sessionId: String
        get() {
            // The id is created on first read and stored, so later reads in the same session
            // storage return the same value.
            var sessionId = AppContextHelper.getSingleTon().sessionStorage.getProperty("sessionId")
            if (sessionId == null) {
                sessionId = UUID.randomUUID().toString()
                AppContextHelper.getSingleTon().sessionStorage.setProperty("sessionId", sessionId)
            }
            return sessionId
        }
}
