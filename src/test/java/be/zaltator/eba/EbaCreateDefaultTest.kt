/*
 * An end-to-end test of Eba.createDefault against a local HTTP server that receives the tracker's
 * posts. The server queues every body posted to /events, and nextEvent blocks until one arrives,
 * then parses it. The test seeds a debug code and a logged-in user before building Eba. It checks
 * the page event's schema and its four contexts in order, then logs out and checks that the user
 * context changes.
 */
package be.zaltator.eba

import android.os.Looper
import be.zaltator.eba.persistence.PersistentDebugCode
import be.zaltator.eba.schemas.Page
import be.zaltator.eba.vrt.login.VrtLoginPlugin
import be.zaltator.login.core.VrtLogin
import be.zaltator.login.core.model.Result
import be.zaltator.login.userservices.model.UserInfo
import be.zaltator.login.userservices.model.VrtTokens
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EbaCreateDefaultTest {
    private val received = LinkedBlockingQueue<String>()
    /**
     * Port 0 lets the system pick a free port, which is read back to build the endpoint. The
     * server starts during construction and stopCollector shuts it after each test.
     */
    private val collector = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/events") { exchange ->
            received.add(exchange.requestBody.readBytes().decodeToString())
            // A length of -1 means no response body, so the tracker gets an empty 200 reply.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        start()
    }

    @After
    fun stopCollector() = collector.stop(0)

    /**
     * Waits up to 20 seconds, since the posts arrive from another thread. On a timeout poll
     * returns null and the !! fails the test.
     */
    private fun nextEvent(): JSONObject = JSONObject(received.poll(20, TimeUnit.SECONDS)!!)

    private fun JSONObject.contexts() = getJSONArray("contexts").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    @Test
    fun pageImpressionReachesTheCollectorWithPageDeviceDebuggerAndUserContexts() {
        val app = RuntimeEnvironment.getApplication()
        val config = SnowplowConfig("ketnet", SnowplowConfig.Env("http://127.0.0.1:${collector.address.port}/events"), "eba-test")
        // Stored under the config's preferences name before Eba is built, so the debugger context
        // can carry dbg-7.
        PersistentDebugCode(app, config.preferencesSuiteName).code = "dbg-7"
        VrtLogin.stateChangesFlow.value = Result.LoginComplete(
            VrtTokens("id-token", null, null, null),
            UserInfo(null, null, null, null, null, null, null, null, "mkt-42", null, null, null, null),
        )
        val eba = Eba.createDefault(app, config, DeviceInfo("Ketnet", "9.1", "phone"), listOf(VrtLoginPlugin(app)))
        // Lets the login plugin handle the logged-in state on the main looper before the first
        // event is tracked.
        shadowOf(Looper.getMainLooper()).idle()

        eba.trackPageImpression(Page(id = "home", title = "Home"))

        val sent = nextEvent()
        assertEquals("ketnet", sent.getString("appId"))
        assertEquals("iglu:be.zaltator/page_impression/jsonschema/1-1-0", sent.getJSONObject("event").getString("schema"))
        val contexts = sent.contexts()
        // Schema ids look like iglu:be.zaltator/context_page/jsonschema/1-0-0, so the text between
        // the first two slashes is the context name.
        assertEquals(
            listOf("context_page", "context_device", "context_debugger", "context_user"),
            contexts.map { it.getString("schema").substringAfter('/').substringBefore('/') },
        )
        assertEquals("home", contexts[0].getJSONObject("data").getString("pageid"))
        assertEquals("9.1", contexts[1].getJSONObject("data").getString("appversion"))
        assertEquals("dbg-7", contexts[2].getJSONObject("data").getString("debuggercode"))
        val user = contexts[3].getJSONObject("data")
        assertEquals("mkt-42", user.getString("marketingid"))
        assertEquals("main", user.getString("profiletype"))

        // After a logout the user context no longer carries the marketing id.
        VrtLogin.stateChangesFlow.value = null
        // Idling again lets the plugin see the logout before the second impression.
        shadowOf(Looper.getMainLooper()).idle()
        eba.trackPageImpression(Page(id = "home"))
        assertEquals(true, nextEvent().contexts()[3].getJSONObject("data").isNull("marketingid"))
    }
}
