package be.zaltator.player.audio.mediabrowser

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/** Where the car API runs. */
sealed class CarApiEnv(val baseUrl: String) {
    object Production : CarApiEnv("https://car-api.zaltator.be/")
    object Staging : CarApiEnv("https://car-api.staging.zaltator.be/")

    /** A car API at a given URL, for example one on this machine. */
    class Local(baseUrl: String) : CarApiEnv(baseUrl)
}

/** The brand whose items the car shows; path is its part of the car API's URL. */
enum class CarApiBrand(val path: String) {
    Ketnet("ketnet"),
    Vrt("vrt")
}

/**
 * The car API: GET <baseUrl>/<brand>/items answers {"items": [...]} (see CarItems for an item).
 */
class CarApi(private val env: CarApiEnv, private val brand: CarApiBrand) {

    /** The answer of a request: the parsed body when the status was 200, else null. */
    class Response<T>(val code: Int, private val body: T?) {
        fun body(): T? = body
    }

    suspend fun items(): Response<JSONObject> = withContext(Dispatchers.IO) {
        val connection = URL("${env.baseUrl.trimEnd('/')}/${brand.path}/items").openConnection() as HttpURLConnection
        try {
            val code = connection.responseCode
            val body = if (code == HttpURLConnection.HTTP_OK) {
                JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            } else null
            Response(code, body)
        } finally {
            connection.disconnect()
        }
    }
}
