package com.valsafen.android.internal.network

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * One HTTP exchange: open, optionally send a body, then receive the response body. A response
 * outside 2xx is an IOException.
 *
 * Setting: the system property "valsafen.hosts" ("host=address:port,...") sends requests for a
 * listed host to that address over plain HTTP (same path and query), e.g. to a server on this
 * machine.
 */
class HttpConnection(
    private val method: String,
    private val url: URL,
    private val headers: Map<String, String>
) {
    private var connection: HttpURLConnection? = null

    @Throws(IOException::class)
    fun open() {
        val conn = resolve(url).openConnection() as HttpURLConnection
        conn.requestMethod = method
        conn.connectTimeout = TIMEOUT_MS
        conn.readTimeout = TIMEOUT_MS
        conn.doOutput = method == "POST" || method == "PUT"
        for ((name, value) in headers) {
            conn.setRequestProperty(name, value)
        }
        connection = conn
    }

    @Throws(IOException::class)
    fun send(body: InputStream) {
        connected().outputStream.use { body.copyTo(it) }
    }

    @Throws(IOException::class)
    fun receive(out: OutputStream) {
        val conn = connected()
        try {
            val code = conn.responseCode
            if (code !in 200..299) {
                throw IOException("HTTP $code from ${conn.url}")
            }
            conn.inputStream.use { it.copyTo(out) }
        } finally {
            conn.disconnect()
        }
    }

    private fun connected(): HttpURLConnection =
        connection ?: throw IOException("HttpConnection not opened")

    private companion object {
        const val TIMEOUT_MS = 10_000

        fun resolve(url: URL): URL {
            val hosts = System.getProperty("valsafen.hosts") ?: return url
            for (entry in hosts.split(',')) {
                val (host, address) = entry.split('=', limit = 2).takeIf { it.size == 2 } ?: continue
                if (host.trim() == url.host) {
                    return URL("http://${address.trim()}${url.file}")
                }
            }
            return url
        }
    }
}
