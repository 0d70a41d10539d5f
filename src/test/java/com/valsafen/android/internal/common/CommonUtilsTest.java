/*
 * Tests a group of small common helpers: date parsing and formatting, including use from several
 * threads at once; segment file references and cleanup of the online segment folder; reading
 * fields from lite event JSON; HTML and JavaScript string helpers; device facts; and holding
 * scripts until a player web view has loaded. Each test takes its inputs from the Robolectric
 * application context or builds them inline.
 */
package com.valsafen.android.internal.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.webkit.WebView;

import com.valsafen.android.api.cache.CachingTaskStatus;
import com.valsafen.android.api.util.CollectionUtils;
import com.valsafen.android.internal.util.MediaUtils;
import com.valsafen.android.internal.util.json.exception.ExceptionPrintingJSONObject;
import com.valsafen.android.internal.web.PlayerWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void datesParseAndRefuseBadInput() throws Exception {
        // 1577934245678 ms since the epoch is 2020-01-02T03:04:05.678Z, so both the milliseconds
        // and the Z zone must be kept.
        assertEquals(1577934245678L, DateUtil.createDate("2020-01-02T03:04:05.678Z").getTime());
        assertNull(DateUtil.createDate("yesterday"));
        // The fractional part is dropped, so 1500.9 becomes a Date of 1500 ms, written as a
        // JavaScript constructor call.
        assertEquals("new Date(1500)", DateUtil.stringifyDate(DateUtil.parseDate("1500.9")));
        assertNull(DateUtil.parseDate("null"));
        // 2020 is a leap year, so 29 February must parse, while a slash-separated date is refused
        // with null.
        assertEquals(29, DateUtil.parseSimpleDateStringToCalendar("2020-02-29").get(Calendar.DAY_OF_MONTH));
        assertNull(DateUtil.parseSimpleDateStringToCalendar("29/02/2020"));

        // Threads that format and parse dates at the same time each get their own dates back.
        ExecutorService threads = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> runs = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            // Each thread starts 40,000,000,000 ms after the one before and covers 5,000 steps of
            // 3,600,123 ms, about 18,000,615,000 ms, so the four ranges never overlap and a date
            // leaked from another thread would show up.
            final long start = 1577934245678L + t * 40_000_000_000L;
            runs.add(threads.submit(() -> {
                for (int i = 0; i < 5000; i++) {
                    Date date = new Date(start + i * 3_600_123L);
                    // The extra 123 ms per step changes the milliseconds on every date, so the
                    // round trip must keep them: step 1 ends in .801 and step 2 in .924.
                    if (!date.equals(DateUtil.createDate(DateUtil.createDateString(date)))) return false;
                }
                return true;
            }));
        }
        for (Future<Boolean> run : runs) {
            // Future.get rethrows any exception from a thread, so a crash fails the test as well
            // as a mismatch.
            assertTrue(run.get());
        }
        threads.shutdown();
    }

    @Test
    public void segmentsAreReferencedAndCleanedOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File online = SegmentDirectories.getOnlineDir(context);
        // The online segment folder sits at a fixed path under the app's files dir.
        assertEquals(new File(context.getFilesDir(), "theostorage/segments/online"), online);
        online.mkdirs();
        SegmentReference reference = SegmentReference.createReference(online);
        // The length of 3 is only recorded; the file created on the next line is empty.
        reference.setByteLength(3);
        new FileOutputStream(reference.getFile()).close();

        // A JSON round trip must keep the id, the file path and the recorded length.
        SegmentReference restored = SegmentReference.fromJson(reference.toJson());
        assertEquals(reference.getId(), restored.getId());
        assertEquals(reference.getFile(), restored.getFile());
        assertEquals(3, restored.getByteLength());

        // The first cleanup deletes the segment file but keeps the folder; after the file is
        // created again, a second cleanup leaves it, so here cleanup acts only the first time.
        SegmentDirectories.maybeCleanupOnlineDir(context);
        assertFalse(reference.getFile().exists());
        assertTrue(online.isDirectory());
        new FileOutputStream(reference.getFile()).close();
        SegmentDirectories.maybeCleanupOnlineDir(context);
        assertTrue(reference.getFile().exists());

        // deleteFile takes the reference's URI as a string and reports true when it deleted the
        // file, while a null File gives false instead of throwing.
        assertTrue(FileUtil.deleteFile(reference.getUri().toString()));
        assertFalse(reference.getFile().exists());
        assertFalse(FileUtil.deleteFile((File) null));
    }

    @Test
    public void liteDataIsReadWithDefaultsForMissingKeys() throws Exception {
        // The event holds a liteData object with a nested track, a flag, an enum name and a
        // JavaScript object reference id.
        JSONObject event = new JSONObject("{\"liteData\":{\"track\":{\"uid\":7},\"on\":true,\"state\":\"DONE\",\"jsObjectRefId\":3}}");
        ExceptionPrintingJSONObject reader = new ExceptionPrintingJSONObject(event);
        assertEquals(7, LiteDataUtil.extractLiteEventTrackUid(event));
        assertTrue(LiteDataUtil.extractBooleanFromLiteData(reader, "on"));
        // A missing boolean key reads as false.
        assertFalse(LiteDataUtil.extractBooleanFromLiteData(reader, "missing"));
        assertEquals(CachingTaskStatus.DONE, LiteDataUtil.parseObjectFromLiteData(reader, "state", CachingTaskStatus.class));
        // The id 3 is put into the JavaScript expression that looks up the mirrored track.
        assertEquals("valsafenEventProcessors.trackMirroringMap.get(3)",
                LiteDataUtil.extractJsTrackObjectRef(new ExceptionPrintingJSONObject(event.getJSONObject("liteData"))));
        // An id of -1 gives no cue reference, so the result is null.
        assertNull(LiteDataUtil.extractJsCueObjectRef(new JSONObject("{\"jsObjectRefId\":-1}")));
    }

    @Test
    public void smallHelpers() {
        // Each tag ends with a newline, and an empty list gives an empty string.
        assertEquals("<script src=\"a.js\"></script>\n<script src=\"b.js\"></script>\n", HtmlTags.scripts(Arrays.asList("a.js", "b.js")));
        assertEquals("", HtmlTags.styles(Collections.emptyList()));
        // Dashes and dots become underscores and the key is wrapped in single quotes, while null
        // stays null.
        assertEquals("'a_b_c'", WebViewScriptExecutor.toValidQuotedJsMapKey("a-b.c"));
        assertNull(WebViewScriptExecutor.toValidQuotedJsMapKey(null));
        assertEquals("b", CollectionUtils.getFromCollectionByIndex(Arrays.asList("a", "b"), 1));
        // An index past the end returns null instead of throwing.
        assertNull(CollectionUtils.getFromCollectionByIndex(Arrays.asList("a", "b"), 2));
        assertTrue(MediaUtils.isVideo("video/avc"));
        assertFalse(MediaUtils.isAudio("text/vtt"));
    }

    @Test
    public void deviceFactsFallBackForAnUnknownPackage() {
        Context context = RuntimeEnvironment.getApplication();
        // The test expects the application name to fall back to the package name in this
        // environment.
        assertEquals(context.getPackageName(), DeviceUtil.getApplicationName(context));
        assertEquals("phone", DeviceUtil.getDeviceType(context));
        // The OS version is expected as three dot-separated parts.
        assertEquals(3, DeviceUtil.getOSMajorMinorPatch().split("\\.").length);
        // Overriding only getPackageName makes the lookup ask for a package that is not installed,
        // which should give an empty name.
        Context unknown = new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return "no.such.package";
            }
        };
        assertEquals("", DeviceUtil.getApplicationName(unknown));
    }

    @Test
    public void scriptsWaitForThePageToLoad() throws Exception {
        PlayerWebView webView = new PlayerWebView(RuntimeEnvironment.getApplication());
        WebViewScriptExecutor executor = new WebViewScriptExecutor(webView);
        ShadowWebView shadow = shadowOf((WebView) webView.getAsView());
        // Before the page finishes loading, the script is held, so nothing has been evaluated yet.
        executor.execute("first()");
        assertNull(shadow.getLastEvaluatedJavascript());
        // Finishing the page runs the held script, and scripts sent after that run at once.
        webView.getWebViewHelper().onPageFinished((WebView) webView.getAsView(), "about:blank");
        assertEquals("first()", shadow.getLastEvaluatedJavascript());
        executor.execute("second()");
        assertEquals("second()", shadow.getLastEvaluatedJavascript());
    }
}
