/*
 * A caching task joins its progress figures and task events with its identity, source, settings,
 * status, error, licence and notification ids, and with the controls that start, pause or remove
 * it.
 */
package com.valsafen.android.api.cache;

import com.valsafen.android.api.event.EventDispatcher;
import com.valsafen.android.api.event.cache.task.CachingTaskEvent;
import com.valsafen.android.api.source.SourceDescription;

/**
 * Caches one source for offline playback.
 */
public interface CachingTask extends CachingTaskProgress, EventDispatcher<CachingTaskEvent> {
    CachingTaskError getError();

    String getId();

    CachingParameters getParameters();

    /**
     * Boxed Integer, so it may be null.
     */
    Integer getProgressNotificationId();

    Integer getStatusNotificationId();

    SourceDescription getSource();

    CachingTaskStatus getStatus();

    CachingTaskLicense license();

    void start();

    void pause();

    void remove();
}
