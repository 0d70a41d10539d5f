package com.valsafen.android.api.cache;

import com.valsafen.android.api.event.EventDispatcher;
import com.valsafen.android.api.event.cache.CacheEvent;
import com.valsafen.android.api.source.SourceDescription;

/**
 * Offline cache: creates caching tasks and lists them, including those kept from earlier runs.
 */
public interface Cache extends EventDispatcher<CacheEvent> {
    CachingTask createTask(SourceDescription sourceDescription, CachingParameters cachingParameters);

    CacheNotificationsBuilder getNotificationBuilder();

    void setNotificationBuilder(CacheNotificationsBuilder notificationBuilder);

    CacheStatus getStatus();

    CachingTaskList getTasks();
}
