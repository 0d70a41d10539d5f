package com.valsafen.android.core.cache;

import com.valsafen.android.api.cache.CachingParameters;
import com.valsafen.android.api.cache.CachingTaskError;
import com.valsafen.android.api.cache.CachingTaskStatus;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.source.drm.DRMConfiguration;

import java.util.List;
import java.util.UUID;

/**
 * The engine side of a caching task: downloads a source's media into the cache folder and reports
 * progress and state changes to its listener.
 */
public interface CoreSourceCacher {
    void initJs(String id, SourceDescription source, CachingParameters parameters);

    void setEventsListener(EventsListener listener);

    void start();

    void pause();

    /**
     * Drops the downloaded files and the task's engine state.
     */
    void removeAll();

    /**
     * Drops the downloaded files only.
     */
    void removeFiles();

    void renew(DRMConfiguration drmConfiguration);

    double getDuration();

    double getBytes();

    double getBytesCached();

    /**
     * Cached ranges as flat start/end pairs in seconds.
     */
    double[] getCached();

    double getSecondsCached();

    double getPercentageCached();

    interface EventsListener {
        void onError(CachingTaskError error);

        void onFinishOfflineLicenseCreation();

        void onOfflineLicenseEvent(List<UUID> keyIds, CachingTaskError error, boolean completed);

        void onProgress();

        void onStartOfflineLicenseCreation();

        void onStateChange(CachingTaskStatus status);
    }
}
