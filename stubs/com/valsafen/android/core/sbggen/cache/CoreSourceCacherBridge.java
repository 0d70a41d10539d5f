// Stand-in for the SDK engine's source cacher (the downloader engine is not rebuilt): it fetches
// the source URL into the task's folder under the cache directory and reports progress by bytes.
// It parses no media, so duration, seconds cached and cached ranges stay empty, and no DRM licence
// is made.
package com.valsafen.android.core.sbggen.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valsafen.android.api.cache.CachingParameters;
import com.valsafen.android.api.cache.CachingTaskError;
import com.valsafen.android.api.cache.CachingTaskStatus;
import com.valsafen.android.api.error.ErrorCode;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.source.drm.DRMConfiguration;
import com.valsafen.android.core.cache.CoreSourceCacher;
import com.valsafen.android.core.jsenv.AppContextHelper;
import com.valsafen.android.internal.common.FileUtil;
import com.valsafen.android.internal.common.SegmentDirectories;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CoreSourceCacherBridge implements CoreSourceCacher {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private String id;
    private String url;
    private EventsListener listener;
    /** The running download; a download that is no longer this one stops and reports nothing. */
    private volatile Thread worker;
    private volatile long bytes;
    private volatile long bytesCached;

    @Override
    public void initJs(String id, SourceDescription source, CachingParameters parameters) {
        this.id = id;
        this.url = source.getSources().get(0).getSrc();
    }

    @Override
    public void setEventsListener(EventsListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        if (worker != null) {
            return;
        }
        listener.onStateChange(CachingTaskStatus.LOADING);
        Thread thread = new Thread(this::download, "valsafen-cacher-" + id);
        worker = thread;
        thread.start();
    }

    @Override
    public void pause() {
        worker = null;
        listener.onStateChange(CachingTaskStatus.IDLE);
    }

    @Override
    public void removeAll() {
        removeFiles();
    }

    @Override
    public void removeFiles() {
        worker = null;
        File folder = getFolder();
        FileUtil.silentlyDeleteDirRec(folder);
        folder.delete();
        bytesCached = 0;
    }

    @Override
    public void renew(DRMConfiguration drmConfiguration) {
    }

    @Override
    public double getDuration() {
        return 0;
    }

    @Override
    public double getBytes() {
        return bytes;
    }

    @Override
    public double getBytesCached() {
        return bytesCached;
    }

    @Override
    public double[] getCached() {
        return new double[0];
    }

    @Override
    public double getSecondsCached() {
        return 0;
    }

    @Override
    public double getPercentageCached() {
        return bytes > 0 ? (double) bytesCached / bytes : 0;
    }

    private File getFolder() {
        Context context = AppContextHelper.getSingleTon().getContext();
        return new File(SegmentDirectories.getCacheDir(context), id);
    }

    private void download() {
        Thread self = Thread.currentThread();
        try {
            File folder = getFolder();
            folder.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            bytes = connection.getContentLengthLong();
            bytesCached = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(new File(folder, "media"))) {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (worker != self) {
                        return;
                    }
                    out.write(buffer, 0, read);
                    bytesCached += read;
                    post(self, () -> listener.onProgress());
                }
            }
            if (bytes < 0) {
                bytes = bytesCached;
            }
            post(self, () -> {
                worker = null;
                listener.onProgress();
                listener.onStateChange(CachingTaskStatus.DONE);
            });
        } catch (IOException e) {
            post(self, () -> {
                worker = null;
                listener.onError(new CachingTaskError(ErrorCode.NETWORK_ERROR, String.valueOf(e.getMessage())));
            });
        }
    }

    /** Runs on the main thread, unless the download was paused or removed meanwhile. */
    private void post(Thread owner, Runnable runnable) {
        MAIN.post(() -> {
            if (worker == owner) {
                runnable.run();
            }
        });
    }
}
