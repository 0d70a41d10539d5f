/*
 * Sends one blocking HTTP request per call and returns its status with the whole body as text; get
 * and postJson differ only in the method and in whether a JSON body is written. Codes of 500 and
 * above become an IOException, while 4xx answers come back as an ordinary Response so callers can
 * read the error body.
 */
package be.zaltator.login.core

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Blocking JSON calls to the login back end for the client [clientId].
 */
internal class HttpClient(val clientId: String) {

    class Response(val code: Int, val body: String)

    fun get(url: String): Response = request(url, "GET", null)

    fun postJson(url: String, json: String): Response = request(url, "POST", json)

    private fun request(url: String, method: String, json: String?): Response {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.setRequestProperty("Accept", "application/json")
            if (json != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(json.toByteArray()) }
            }
            val code = connection.responseCode
            // From 400 up the body is on errorStream, which can be null; orEmpty then gives an
            // empty body.
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            val body = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
            if (code >= 500) throw IOException("HTTP $code from $url")
            return Response(code, body)
        } finally {
            connection.disconnect()
        }
    }
}
