/*
 * Drives the caching API end to end against a local HTTP server. Tasks are created through the
 * shared ValsaFen cache, then started, paused, resumed and removed, while the test hands the
 * resulting service intents to a CacheService itself and checks status, byte counts,
 * notifications, persisted state and files on disk. setUp starts a server whose video route sends
 * half its body and then blocks on the release latch, so a download can be caught part way
 * through. The helpers deliverServiceCommand, await and notificationText turn Robolectric's
 * recorded service starts, looper and notifications into plain steps that the tests call in order.
 */
package com.valsafen.android.internal.caching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valsafen.android.api.ValsaFenGlobal;
import com.valsafen.android.api.cache.Cache;
import com.valsafen.android.api.cache.CachingTask;
import com.valsafen.android.api.cache.CachingTaskStatus;
import com.valsafen.android.api.error.ErrorCode;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.source.TypedSource;
import com.valsafen.android.internal.cache.CacheService;
import com.valsafen.android.internal.common.SegmentDirectories;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CacheImplTest {
    /**
     * Body length of the served video: with half sent first, a paused download holds 100,000 bytes
     * and reports 50%.
     */
    private static final int SIZE = 200_000;

    /**
     * Counted down once to let the server send the second half; JUnit makes a new instance for
     * each test, so each test starts with the latch closed.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private Application app;
    private CacheService service;
    private int startId;

    @Before
    public void setUp() throws Exception {
        // A media server on this machine; the first half of the file comes at once, the rest
        // once released.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/video.mp4", exchange -> {
            // The full length is declared up front, so the client can work out a percentage from
            // the first half alone.
            exchange.sendResponseHeaders(200, SIZE);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[SIZE / 2]);
                out.flush();
                // Blocks this request's handler thread for up to ten seconds; exceptions such as a
                // dropped client are swallowed, so the handler just ends.
                release.await(10, TimeUnit.SECONDS);
                out.write(new byte[SIZE / 2]);
            } catch (Exception ignored) {
            }
        });
        // A cached pool lets a new request be served while an earlier handler is still blocked on
        // the latch.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Releasing the latch first lets any blocked handler finish before the server stops with
        // no grace delay.
        release.countDown();
        server.stop(0);
    }

    private SourceDescription source(String path) {
        return new SourceDescription(Collections.singletonList(
                new TypedSource("http://127.0.0.1:" + server.getAddress().getPort() + path)));
    }

    /** Runs the command the SDK sent to its caching service. */
    private void deliverServiceCommand() {
        if (service == null) {
            // Robolectric records started services instead of running them, so the service is
            // built once and reused for later commands.
            service = Robolectric.buildService(CacheService.class).create().get();
        }
        // Takes the next intent the SDK started and passes it in with a new, increasing start id,
        // as the system would.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, ++startId);
    }

    /**
     * Polls every 5 ms for up to ten seconds, idling the main looper so posted callbacks run, then
     * fails if the condition still does not hold.
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private CharSequence notificationText(Integer id, String key) {
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
        // Returns null when no notification with that id is shown, which the tests use to check
        // that a notification was cancelled.
        return notification == null ? null : notification.extras.getCharSequence(key);
    }

    @Test
    public void taskIsPersistedCachedWithNotificationsPausedAndRemoved() throws Exception {
        Cache cache = ValsaFenGlobal.getSharedInstance(app).getCache();
        CachingTask task = cache.createTask(source("/video.mp4"), null);
        // A new CacheImpl already sees the task at index 0, showing that creating a task persists
        // it before any start.
        assertEquals(task.getId(), new CacheImpl(app).getTasks().getItem(0).getId());

        task.start();
        deliverServiceCommand();
        await(() -> task.getBytesCached() == SIZE / 2);
        assertEquals(CachingTaskStatus.LOADING, task.getStatus());
        // 100,000 of 200,000 bytes gives the 50% in the progress text.
        assertEquals("50% downloaded", notificationText(task.getProgressNotificationId(), Notification.EXTRA_TEXT).toString());

        task.pause();
        deliverServiceCommand();
        assertEquals(CachingTaskStatus.IDLE, task.getStatus());
        assertEquals("Download paused", notificationText(task.getStatusNotificationId(), Notification.EXTRA_TITLE).toString());
        // Pausing replaces the progress notification with a status one and lets the service stop
        // itself.
        assertNull(notificationText(task.getProgressNotificationId(), Notification.EXTRA_TEXT));
        assertTrue(shadowOf(service).isStoppedBySelf());

        // With the latch released, the restarted download gets the whole body at once.
        release.countDown();
        task.start();
        deliverServiceCommand();
        await(() -> task.getStatus() == CachingTaskStatus.DONE);
        assertEquals(SIZE, task.getBytesCached());
        assertEquals(1.0, task.getPercentageCached(), 0);
        assertEquals("Download finished", notificationText(task.getStatusNotificationId(), Notification.EXTRA_TITLE).toString());
        // Reading through a new CacheImpl checks that the finished status and size were persisted,
        // not only held in memory.
        CachingTask restored = new CacheImpl(app).getTasks().getTaskById(task.getId());
        assertEquals(CachingTaskStatus.DONE, restored.getStatus());
        assertEquals(SIZE, restored.getBytesCached());

        // Cached data lives in a folder named by the task id under the cache dir, and removing the
        // task must delete it and drop the task from both memory and storage.
        File folder = new File(SegmentDirectories.getCacheDir(app), task.getId());
        assertTrue(folder.isDirectory());
        task.remove();
        assertEquals(CachingTaskStatus.EVICTED, task.getStatus());
        assertEquals(0, cache.getTasks().length());
        assertEquals(0, new CacheImpl(app).getTasks().length());
        assertFalse(folder.exists());
    }

    @Test
    public void failedDownloadEndsInErrorAndRemovalOfALoadingTaskWaitsForThePause() throws Exception {
        Cache cache = ValsaFenGlobal.getSharedInstance(app).getCache();
        // No context is registered for this path, so the local server answers with an error status
        // and the task should end in ERROR with NETWORK_ERROR.
        CachingTask missing = cache.createTask(source("/missing.mp4"), null);
        missing.start();
        deliverServiceCommand();
        await(() -> missing.getStatus() == CachingTaskStatus.ERROR);
        assertEquals(ErrorCode.NETWORK_ERROR, missing.getError().getCode());
        assertEquals("Download failed", notificationText(missing.getStatusNotificationId(), Notification.EXTRA_TITLE).toString());

        CachingTask loading = cache.createTask(source("/video.mp4"), null);
        loading.start();
        deliverServiceCommand();
        await(() -> loading.getBytesCached() == SIZE / 2);
        // Removing a task mid-download only asks for it: the status stays LOADING until the
        // service handles the command, and then it is EVICTED.
        loading.remove();
        assertEquals(CachingTaskStatus.LOADING, loading.getStatus());
        deliverServiceCommand();
        assertEquals(CachingTaskStatus.EVICTED, loading.getStatus());
        assertNull(cache.getTasks().getTaskById(loading.getId()));
        // Only the failed task from the start of this test remains persisted.
        assertEquals(1, new CacheImpl(app).getTasks().length());
    }
}
