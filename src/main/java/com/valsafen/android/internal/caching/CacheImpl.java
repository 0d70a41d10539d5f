/*
 * Keeps the set of caching tasks and tells listeners when the cache becomes ready. The constructor
 * sets up DRM offline storage, then reads the stored task entries asynchronously. It rebuilds each
 * entry as a ManagedCachingTask in the task list and moves the status from UNINITIALISED to
 * INITIALISED, notifying listeners. createTask stores a new entry and adds the task to the list.
 * Each task calls onRemoveTask when it is evicted, so the list drops it.
 */
package com.valsafen.android.internal.caching;

import android.content.Context;

import com.valsafen.android.api.cache.Cache;
import com.valsafen.android.api.cache.CacheNotificationsBuilder;
import com.valsafen.android.api.cache.CacheStatus;
import com.valsafen.android.api.cache.CachingParameters;
import com.valsafen.android.api.cache.CachingTask;
import com.valsafen.android.api.cache.CachingTaskList;
import com.valsafen.android.api.cache.CachingTaskStatus;
import com.valsafen.android.api.cache.NoChangeBuilder;
import com.valsafen.android.api.error.ErrorCode;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.cache.CacheEvent;
import com.valsafen.android.api.event.cache.CacheEventTypes;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.core.cache.model.CachingTaskEntry;
import com.valsafen.android.core.cache.model.collection.CachingTaskCollection;
import com.valsafen.android.core.jsenv.AppContextHelper;
import com.valsafen.android.core.player.Callback;
import com.valsafen.android.internal.cacheevent.CacheStateChangeEvent;
import com.valsafen.android.internal.logging.ExternalLog;
import com.valsafen.android.internal.text.LogMessageBuilder;
import com.valsafen.mediacodec.bridge.DrmOfflineSessionStorage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CacheImpl implements Cache, ManagedCachingTask.CachingTaskRemoveListener {

    /**
     * Stored task entries, fetched from the app-wide persistent storage the same way each
     * ManagedCachingTask fetches its own.
     */
    private final CachingTaskCollection cachingTaskCollection;
    /**
     * Live task list: tasks enter it through createTask or restore and leave it only through
     * onRemoveTask.
     */
    private final CachingTaskListImpl tasks;
    /**
     * A key stays in the map only while its listener list is non-empty, because
     * removeEventListener drops a list once it becomes empty.
     */
    private final HashMap<EventType, CopyOnWriteArrayList<EventListener>> eventListenersMap;
    /**
     * Starts UNINITIALISED and is changed only through updateStatus, which also notifies
     * listeners.
     */
    private CacheStatus status;
    /**
     * Never null, because the setter replaces null with NoChangeBuilder.INSTANCE.
     */
    private CacheNotificationsBuilder cacheNotificationsBuilder = NoChangeBuilder.INSTANCE;

    public CacheImpl(Context context) {
        // Set up before any task is restored, because tasks look up
        // DrmOfflineSessionStorage.getInstance and skip all DRM work when it returns null.
        DrmOfflineSessionStorage.createInstance(context);

        this.cachingTaskCollection = AppContextHelper.getSingleTon().getPersistentStorage().getCachingTasks();
        this.tasks = new CachingTaskListImpl();

        this.eventListenersMap = new HashMap<>();
        this.status = CacheStatus.UNINITIALISED;
        // Runs last so that every field is set before the storage callback can use it; until that
        // callback runs, getStatus reports UNINITIALISED.
        loadPersistedTasks();
    }

    @Override
    public <T extends CacheEvent> void addEventListener(EventType<T> type, EventListener<? super T> listener) {
        // The list is created on first use; adding the same listener twice stores it twice, so it
        // is then called twice per event.
        if (!eventListenersMap.containsKey(type)) {
            eventListenersMap.put(type, new CopyOnWriteArrayList<>());
        }
        eventListenersMap.get(type).add(listener);
    }

    @Override
    public CachingTask createTask(SourceDescription sourceDescription, CachingParameters cachingParameters) {
        // A null argument is replaced by the builder's default parameters.
        if (cachingParameters == null) {
            cachingParameters = new CachingParameters.Builder().build();
        }
        ManagedCachingTask cachingTask = new ManagedCachingTask(sourceDescription, cachingParameters);
        cachingTask.setOnRemoveListener(this);
        // The entry is stored before the task joins the list, so an ADD_TASK listener already
        // finds it in storage; the task id is passed for both identifier arguments.
        cachingTaskCollection.add(new CachingTaskEntry(cachingTask.getId(), cachingTask.getId(), cachingTask.getSource(), cachingTask.getParameters(), cachingTask.getProgress()));
        // Fires ADD_TASK on the task list.
        tasks.addTask(cachingTask);
        return cachingTask;
    }

    @Override
    public CacheNotificationsBuilder getNotificationBuilder() {
        return cacheNotificationsBuilder;
    }

    @Override
    public CacheStatus getStatus() {
        return status;
    }

    @Override
    public CachingTaskList getTasks() {
        return tasks;
    }

    @Override
    public void onRemoveTask(ManagedCachingTask task) {
        tasks.removeTask(task);
    }

    @Override
    public <T extends CacheEvent> void removeEventListener(EventType<T> type, EventListener<? super T> listener) {
        if (eventListenersMap.containsKey(type)) {
            eventListenersMap.get(type).remove(listener);
            if (eventListenersMap.get(type).isEmpty()) {
                eventListenersMap.remove(type);
            }
        }
    }

    @Override
    public void setNotificationBuilder(CacheNotificationsBuilder notificationBuilder) {
        if (notificationBuilder == null)
            this.cacheNotificationsBuilder = NoChangeBuilder.INSTANCE;
        else
            this.cacheNotificationsBuilder = notificationBuilder;
    }

    private void loadPersistedTasks() {
        cachingTaskCollection.getAll(new Callback<ArrayList<CachingTaskEntry>>() {
            @Override
            public void onSuccess(ArrayList<CachingTaskEntry> cachingTasks) {
                for (CachingTaskEntry cachingTaskEntry : cachingTasks) {
                    ExternalLog.logInfo("THEO_Cache", LogMessageBuilder.create("Found in storage a caching task with id: ").append(cachingTaskEntry.getId()).toString());
                    // Restored tasks keep their stored id and progress, and the constructor's
                    // expiry check runs again for each one.
                    ManagedCachingTask cachingTask = new ManagedCachingTask(cachingTaskEntry.getId(), cachingTaskEntry.getSourceDescription(), cachingTaskEntry.getParameters(), cachingTaskEntry.getProgress());
                    cachingTask.setOnRemoveListener(CacheImpl.this);
                    if (CachingTaskStatus.LOADING.equals(cachingTask.getStatus())) {
                        // Set the paused state after app re-launch.
                        cachingTask.getProgress().setStatus(CachingTaskStatus.IDLE);
                    }
                    tasks.addTask(cachingTask);
                }
                // Reached even when storage holds no tasks, so the cache always becomes
                // INITIALISED once the read succeeds.
                updateStatus(CacheStatus.INITIALISED);
            }

            @Override
            public void onError(ErrorCode errorCode, String errorMessage) {
                // Nothing stored could be read: the cache starts without restored tasks.
                updateStatus(CacheStatus.INITIALISED);
            }
        });
    }

    private void updateStatus(CacheStatus readStatus) {
        // If the status is unchanged, no event is sent, so listeners hear of each change once.
        if (this.status == readStatus) {
            return;
        }
        this.status = readStatus;
        CacheStateChangeEvent cacheStateChangeEvent = new CacheStateChangeEvent(new Date(), readStatus);
        if (eventListenersMap.containsKey(CacheEventTypes.CACHE_STATE_CHANGE)) {
            // Iterating a CopyOnWriteArrayList walks a snapshot, so a listener may add or remove
            // listeners during dispatch without a ConcurrentModificationException.
            for (EventListener eventListener : eventListenersMap.get(CacheEventTypes.CACHE_STATE_CHANGE)) {
                eventListener.handleEvent(cacheStateChangeEvent);
            }
        }
    }
}
