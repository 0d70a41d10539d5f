/*
 * Tests the pull-notification module and its polling worker against a local HTTP server, whose
 * /notifications answer each test sets through the answer field. setUp starts the server, gives
 * WorkManager its test setup with real single-thread executors, and points the API client at the
 * server before any module or worker is made, so every poll reaches it. Work runs off the test
 * thread while the test thread idles the main looper through whileIdling, because the network
 * answers are delivered there. Alarms and notifications are read back from the shadows of
 * AlarmManager and NotificationManager.
 */
package be.zaltator.ketnet.ketnet.notifications

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.testing.TestWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import be.zaltator.ketnet.ketnet.MainActivity
import be.zaltator.ketnet.ketnet.apiClient.NativeAPIClient
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.concurrent.Callable
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class PullNotificationsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: HttpServer
    /**
     * Volatile because the server's handler thread reads it while the test thread writes it
     * between polls.
     */
    @Volatile private var answer = "[]"
    /**
     * All publish times are offsets from this one instant in seconds: inSeconds 60 gives now + 60,
     * which the parsed payload later shows as (now + 60) * 1000 milliseconds.
     */
    private val now = System.currentTimeMillis() / 1000

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, which configure then reads back from
        // server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/notifications") { exchange ->
            val body = answer.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // PRESERVE_EXECUTORS keeps the executors given in the configuration instead of synchronous
        // test ones, so work really runs on other threads while the main looper is idled.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
            Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor())
                .setTaskExecutor(Executors.newSingleThreadExecutor()).build(),
            WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS)
        // What JS does first: point the API client at the server (here on this machine).
        NativeAPIClient(ReactApplicationContext(app)).configure("http://127.0.0.1:${server.address.port}")
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * One notification as JSON; the id also fills body, uuid and link id, and the tests expect it
     * back as the alarm's request code.
     */
    private fun item(id: Int, title: String, inSeconds: Long) =
        """{"title":"$title","body":"body $id","id":$id,"uuid":"u$id","type":"t","publishTime":${now + inSeconds},"linkItemType":"a","linkItemId":"l$id"}"""

    private fun alarms() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms

    /** Volley answers on the main looper, so the test thread idles it while the work runs elsewhere. */
    private fun <T> whileIdling(block: () -> T): T {
        // The block runs on a fresh thread while this thread idles the main looper every 20 ms;
        // future.get rethrows any failure of the block wrapped in an ExecutionException.
        val future = Executors.newSingleThreadExecutor().submit(Callable(block))
        while (!future.isDone) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return future.get()
    }

    /**
     * Calls doWork directly, so no WorkManager scheduling is involved and the worker's Result
     * comes straight back.
     */
    private fun poll(): ListenableWorker.Result =
        whileIdling { TestWorkerBuilder.from(app, PollingWorker::class.java, Executors.newSingleThreadExecutor()).build().doWork() }

    private fun isEnabled(module: PullNotifications): Any? {
        var answer: Any? = null
        // Resolve stores the first argument and reject stores all arguments as a list, so a
        // rejection never equals a Boolean; only a promise settled during the call is seen,
        // otherwise null is returned.
        module.isEnabled(PromiseImpl({ args -> answer = args[0] }, { args -> answer = args.toList() }))
        return answer
    }

    @Test
    fun enablePollsTheConfiguredServerAndDisableCancelsWorkAndAlarms() {
        answer = "[${item(1, "one", 600)}]"
        val module = PullNotifications(ReactApplicationContext(app))
        module.enable()
        // enable works asynchronously, so the test waits until its poll has scheduled an alarm for
        // item 1.
        whileIdling { while (alarms().isEmpty()) Thread.sleep(20) }
        assertEquals(true, isEnabled(module))

        module.disable()
        assertEquals(false, isEnabled(module))
        // No idling happens after disable, so it must remove the alarms before it returns.
        assertTrue(alarms().isEmpty())
    }

    @Test
    fun pollReplacesTheScheduleAndTheAlarmPostsANotificationOpeningMainActivity() {
        answer = "[${item(9, "old", 900)}]"
        assertEquals(ListenableWorker.Result.success(), poll())
        // This poll replaces the first schedule: item 9 must disappear and item 1, already 60 s in
        // the past, gets no alarm, leaving request codes 2 and 3.
        answer = "[${item(1, "past", -60)},${item(2, "two", 60)},${item(3, "three", 120)}]"
        assertEquals(ListenableWorker.Result.success(), poll())

        val scheduled = alarms()
        assertEquals(listOf(2, 3), scheduled.map { shadowOf(it.operation).requestCode }.sorted())
        // The earliest trigger is item 2, due 60 s from now.
        val first = scheduled.minByOrNull { it.triggerAtTime }!!
        // Hands the alarm's saved intent straight to the receiver, as if the alarm had fired.
        NotificationReceiver().onReceive(app, shadowOf(first.operation).savedIntent)

        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("two", posted.extras.getString(Notification.EXTRA_TITLE))
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertEquals(Intent.ACTION_VIEW, tap.action)
        // The notification travels back as a payload query parameter on a URI whose scheme is the
        // package name.
        assertTrue(tap.dataString!!, tap.dataString!!.startsWith("${app.packageName}://?payload="))
        // The payload holds a single JSON object, so wrapping it in brackets lets the array parser
        // read it back.
        val payload = NotificationDTOParser().parseNotificationsArray("[" + tap.data!!.getQueryParameter("payload") + "]").single()
        assertEquals(2, payload.id)
        assertEquals((now + 60) * 1000, payload.publishTime.time)
    }

    private fun volleyThreads() = Thread.getAllStackTraces().keys.count { it.isAlive && it.javaClass.name.startsWith("com.android.volley.") }

    @Test
    fun aMalformedAnswerLeavesThePreviousScheduleAndNoPollLeavesThreads() {
        // The baseline is taken before any poll, so Volley threads left over from earlier tests
        // don't count.
        val threads = volleyThreads()
        answer = "[${item(4, "four", 300)}]"
        poll()
        // An unclosed object, not an array, so this poll must fail.
        answer = "{\"not\": \"a list\""
        assertEquals(ListenableWorker.Result.failure(), poll())
        // The failed poll leaves item 4's alarm from the previous poll in place.
        assertEquals(listOf(4), alarms().map { shadowOf(it.operation).requestCode })
        // Gives extra Volley threads up to about 2 s (100 waits of 20 ms) to end before the counts
        // are compared.
        repeat(100) { if (volleyThreads() > threads) Thread.sleep(20) }
        assertEquals(threads, volleyThreads())
    }
}
