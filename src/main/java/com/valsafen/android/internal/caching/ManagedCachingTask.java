/*
 * Represents one caching task. It drives a CoreSourceCacherBridge and receives its callbacks as
 * EventsListener. On each progress, state or error callback it updates the shared progress object,
 * writes a fresh entry to persistent storage and dispatches events to listeners. start and pause
 * go through CachingServiceController with this task's id. remove happens in two phases: a loading
 * task is paused first and evicted once the cacher reports IDLE or an error, while any other task
 * is evicted at once. Eviction deletes the cached data, the DRM data and the stored entry, then
 * notifies the owner and drops all listeners.
 */
package com.valsafen.android.internal.caching;

import com.valsafen.android.api.cache.CachingParameters;
import com.valsafen.android.api.cache.CachingTask;
import com.valsafen.android.api.cache.CachingTaskError;
import com.valsafen.android.api.cache.CachingTaskLicense;
import com.valsafen.android.api.cache.CachingTaskStatus;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.cache.task.CachingTaskEvent;
import com.valsafen.android.api.event.cache.task.CachingTaskEventTypes;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.source.drm.DRMConfiguration;
import com.valsafen.android.api.timerange.TimeRanges;
import com.valsafen.android.core.cache.CoreSourceCacher;
import com.valsafen.android.core.cache.model.CachingTaskEntry;
import com.valsafen.android.core.cache.model.collection.CachingTaskCollection;
import com.valsafen.android.core.jsenv.AppContextHelper;
import com.valsafen.android.core.sbggen.cache.CoreSourceCacherBridge;
import com.valsafen.android.internal.cachingtaskevent.CachingTaskErrorEvent;
import com.valsafen.android.internal.cachingtaskevent.CachingTaskProgressEvent;
import com.valsafen.android.internal.cachingtaskevent.CachingTaskStateChangeEvent;
import com.valsafen.android.internal.logging.ExternalLog;
import com.valsafen.android.internal.text.LogMessageBuilder;
import com.valsafen.android.internal.timerange.TimeRangesImpl;
import com.valsafen.mediacodec.bridge.DrmOfflineSessionStorage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ManagedCachingTask implements CachingTask, CoreSourceCacher.EventsListener {
    /**
     * True from license-creation start until it finishes or fails; while it is true, renew does
     * nothing.
     */
    private boolean offlineSessionCreationStarted = false;
    /**
     * Key ids gathered during one license creation; cleared at its start, finish, failure and at
     * eviction.
     */
    private final List<UUID> keyIds = new ArrayList<>();
    private final CachingParameters parameters;
    private final CachingTaskProgressImpl progress;
    private final SourceDescription source;
    private final HashMap<EventType, CopyOnWriteArrayList<EventListener>> eventListenersMap;
    private final CoreSourceCacher coreSourceCacher;
    private final CachingTaskLicense license;
    private final String id;
    private CachingTaskError error;
    interface CachingTaskRemoveListener {
        void onRemoveTask(ManagedCachingTask task);
    }

    private final CachingTaskCollection cachingTaskCollection;

    /**
     * Both notification ids stay null until setNotificationIds is called.
     */
    private Integer progressNotificationId = null;
    private Integer statusNotificationId = null;

    // States used for canceling the caching after cacher.pause() in order to handle the clean up.
    private boolean removing = false;
    /**
     * Makes evict run at most once, since both onError and onStateChange can call it while
     * removing.
     */
    private boolean removed = false;
    /**
     * The owner told of eviction; CacheImpl registers itself here.
     */
    private CachingTaskRemoveListener onRemoveListener;

    ManagedCachingTask(SourceDescription source, CachingParameters parameters) {
        // A new task gets a random UUID and fresh empty progress.
        this(UUID.randomUUID().toString(), source, parameters, new CachingTaskProgressImpl());
    }

    ManagedCachingTask(String id, SourceDescription source, CachingParameters parameters, CachingTaskProgressImpl progress) {
        this.id = id;
        this.source = source;
        this.parameters = parameters;
        this.progress = progress;
        this.cachingTaskCollection = AppContextHelper.getSingleTon().getPersistentStorage().getCachingTasks();
        this.eventListenersMap = new HashMap<>();
        this.coreSourceCacher = new CoreSourceCacherBridge();
        // The cacher is initialised before this task registers as its listener, and both happen
        // before the expiry check.
        this.coreSourceCacher.initJs(id, source, parameters);
        this.coreSourceCacher.setEventsListener(this);
        license = new CachingTaskLicenseImpl(this);
        // Runs on every construction, including each restore at startup.
        removeIfExpired();
    }

    private void evict() {
        if (removed) {
            return;
        }
        removed = true;
        // Data is deleted in this order: cached media, DRM data, then the stored entry.
        coreSourceCacher.removeAll();
        removeDrmData();
        if (cachingTaskCollection != null && id != null) {
            cachingTaskCollection.removeTask(id);
        }
        progress.setStatus(CachingTaskStatus.EVICTED);
        // EVICTED is dispatched before the owner is notified and the listeners are cleared, so
        // existing listeners still get this last event.
        dispatchStateChange(CachingTaskStatus.EVICTED);
        if (onRemoveListener != null) {
            onRemoveListener.onRemoveTask(this);
        }
        // After this, events from this task reach no earlier listener.
        eventListenersMap.clear();
    }

    private void removeDrmData() {
        DrmOfflineSessionStorage drmOfflineSessionStorage = DrmOfflineSessionStorage.getInstance();
        // When the storage instance is missing, the license flags and key ids are left as they
        // are.
        if (drmOfflineSessionStorage != null) {
            offlineSessionCreationStarted = false;
            keyIds.clear();
            drmOfflineSessionStorage.removeTaskDrmData(id);
        }
    }

    private void removeIfExpired() {
        // Expired when the expiration date lies before the current time; only removeFiles is
        // called, so the task is still built and listed.
        if (parameters.getExpirationDate().before(new Date())) {
            ExternalLog.logInfo("THEO_Cache", "Caching task is expired, removing the files.");
            coreSourceCacher.removeFiles();
        }
    }

    @Override
    public <T extends CachingTaskEvent> void addEventListener(EventType<T> type, EventListener<? super T> listener) {
        if (!eventListenersMap.containsKey(type)) {
            eventListenersMap.put(type, new CopyOnWriteArrayList<>());
        }
        eventListenersMap.get(type).add(listener);
    }

    boolean hasNotifications() {
        // True only when both ids have been set.
        return statusNotificationId != null && progressNotificationId != null;
    }

    void pauseCacher() {
        // Talks to the cacher directly, unlike pause(), which goes through
        // CachingServiceController.
        coreSourceCacher.pause();
    }

    void startCacher() {
        // Talks to the cacher directly, unlike start(), which goes through
        // CachingServiceController.
        coreSourceCacher.start();
    }

    @Override
    public long getBytes() {
        return progress.getBytes();
    }

    @Override
    public long getBytesCached() {
        return progress.getBytesCached();
    }

    @Override
    public TimeRanges getCached() {
        return progress.getCached();
    }

    @Override
    public double getDuration() {
        return progress.getDuration();
    }

    @Override
    public CachingTaskError getError() {
        return error;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public CachingParameters getParameters() {
        return parameters;
    }

    @Override
    public double getPercentageCached() {
        return progress.getPercentageCached();
    }

    public CachingTaskProgressImpl getProgress() {
        return progress;
    }

    @Override
    public Integer getProgressNotificationId() {
        return progressNotificationId;
    }

    @Override
    public double getSecondsCached() {
        return progress.getSecondsCached();
    }

    @Override
    public SourceDescription getSource() {
        return source;
    }

    @Override
    public CachingTaskStatus getStatus() {
        return progress.getStatus();
    }

    @Override
    public Integer getStatusNotificationId() {
        return statusNotificationId;
    }

    @Override
    public CachingTaskLicense license() {
        return license;
    }

    @Override
    public void onError(CachingTaskError cachingTaskError) {
        // During a removal an error completes the eviction instead of being reported.
        if (removing) {
            evict();
            return;
        }
        this.error = cachingTaskError;
        progress.setStatus(CachingTaskStatus.ERROR);
        // The error status is stored before listeners hear of it; the state-change event goes out
        // first, then the error event.
        cachingTaskCollection.add(new CachingTaskEntry(id, id, source, parameters, progress));
        CachingTaskStateChangeEvent cachingTaskStateChangeEvent = new CachingTaskStateChangeEvent(new Date(), CachingTaskStatus.ERROR);
        if (eventListenersMap.containsKey(CachingTaskEventTypes.CACHING_TASK_STATE_CHANGE)) {
            for (EventListener eventListener : eventListenersMap.get(CachingTaskEventTypes.CACHING_TASK_STATE_CHANGE)) {
                eventListener.handleEvent(cachingTaskStateChangeEvent);
            }
        }
        CachingTaskErrorEvent cachingTaskErrorEvent = new CachingTaskErrorEvent(new Date(), cachingTaskError);
        if (eventListenersMap.containsKey(CachingTaskEventTypes.CACHING_TASK_ERROR)) {
            for (EventListener eventListener : eventListenersMap.get(CachingTaskEventTypes.CACHING_TASK_ERROR)) {
                eventListener.handleEvent(cachingTaskErrorEvent);
            }
        }
    }

    @Override
    public void onFinishOfflineLicenseCreation() {
        ExternalLog.logVerbose("THEO_Cache", "Caching task license creation finished.");
        // Key ids were already saved by each successful license event, so clearing them here loses
        // nothing stored.
        offlineSessionCreationStarted = false;
        keyIds.clear();
    }

    @Override
    public void onOfflineLicenseEvent(List<UUID> keyIds, CachingTaskError error, boolean completed) {
        if (error == null) {
            ExternalLog.logVerbose("THEO_Cache", "Caching task license creation: OK");
            // Keys add up across events and the whole list is saved each time: keys [a] then [b]
            // save [a], then [a, b].
            this.keyIds.addAll(keyIds);
            DrmOfflineSessionStorage drmOfflineSessionStorage = DrmOfflineSessionStorage.getInstance();
            // An empty key list is never saved.
            if (drmOfflineSessionStorage != null && !this.keyIds.isEmpty()) {
                drmOfflineSessionStorage.saveTaskDrmData(id, this.keyIds);
            }
        } else {
            ExternalLog.logVerbose("THEO_Cache", LogMessageBuilder.create("Caching task license creation Error: ").append(error.getDescription()).toString());
            this.keyIds.clear();
            offlineSessionCreationStarted = false;
            // Any failure pauses caching; files are removed only when the event says creation did
            // not complete, then the error goes through onError.
            coreSourceCacher.pause();
            if (!completed) {
                coreSourceCacher.removeFiles();
            }
            onError(error);
        }
    }

    @Override
    public void onProgress() {
        // Every progress value is copied from the cacher before the entry is stored and the event
        // is sent.
        progress.setDuration(coreSourceCacher.getDuration());
        progress.setBytes((long) coreSourceCacher.getBytes());
        progress.setBytesCached((long) coreSourceCacher.getBytesCached());
        progress.setCached(TimeRangesImpl.fromCoreTimeRanges(coreSourceCacher.getCached()));
        progress.setSecondsCached(coreSourceCacher.getSecondsCached());
        progress.setPercentageCached(coreSourceCacher.getPercentageCached());
        // A new entry carrying the current progress is written on every progress callback.
        cachingTaskCollection.add(new CachingTaskEntry(id, id, source, parameters, progress));
        // The event carries the shared progress object itself, so listeners see later updates
        // through it.
        CachingTaskProgressEvent cachingTaskProgressEvent = new CachingTaskProgressEvent(new Date(), progress);
        if (eventListenersMap.containsKey(CachingTaskEventTypes.CACHING_TASK_PROGRESS)) {
            for (EventListener eventListener : eventListenersMap.get(CachingTaskEventTypes.CACHING_TASK_PROGRESS)) {
                eventListener.handleEvent(cachingTaskProgressEvent);
            }
        }
    }

    @Override
    public void onStartOfflineLicenseCreation() {
        ExternalLog.logVerbose("THEO_Cache", "Caching task license creation started.");
        // Blocks renew until creation finishes or fails.
        offlineSessionCreationStarted = true;
        keyIds.clear();
    }

    @Override
    public void onStateChange(CachingTaskStatus cachingTaskStatus) {
        // During a removal only an IDLE report triggers eviction; any other status falls through
        // to normal handling.
        if (removing && cachingTaskStatus == CachingTaskStatus.IDLE) {
            evict();
            return;
        }
        // A repeated status is ignored: nothing is stored and no event is sent.
        if (progress.getStatus() == cachingTaskStatus) {
            return;
        }
        progress.setStatus(cachingTaskStatus);
        cachingTaskCollection.add(new CachingTaskEntry(id, id, source, parameters, progress));
        dispatchStateChange(cachingTaskStatus);
    }

    @Override
    public void pause() {
        // Pausing goes through the service controller with the application context and this task's
        // id.
        CachingServiceController.pauseCaching(AppContextHelper.getSingleTon().getContext(), getId());
    }

    @Override
    public void remove() {
        // A second call does nothing; the removing flag is never reset.
        if (removing) {
            return;
        }
        removing = true;
        if (progress.getStatus() == CachingTaskStatus.LOADING) {
            // Eviction follows once the cacher reports the idle state.
            pause();
        } else {
            // A task that is not loading is evicted at once.
            evict();
        }
    }

    @Override
    public <T extends CachingTaskEvent> void removeEventListener(EventType<T> type, EventListener<? super T> listener) {
        if (eventListenersMap.containsKey(type)) {
            eventListenersMap.get(type).remove(listener);
            if (eventListenersMap.get(type).isEmpty()) {
                eventListenersMap.remove(type);
            }
        }
    }

    public void renew(DRMConfiguration drmConfiguration) {
        // Ignored while an offline license is being created.
        if (offlineSessionCreationStarted)
            return;
        ExternalLog.logInfo("THEO_Cache", "Renewing caching task license.");
        coreSourceCacher.renew(drmConfiguration);
    }

    public void setOnRemoveListener(CachingTaskRemoveListener listener) {
        this.onRemoveListener = listener;
    }

    @Override
    public void start() {
        // Clears any earlier error before the service controller starts caching again.
        error = null;
        CachingServiceController.startCaching(AppContextHelper.getSingleTon().getContext(), getId());
    }

    void setNotificationIds(int statusNotificationId, int progressNotificationId) {
        this.statusNotificationId = statusNotificationId;
        // Both ids must be set for hasNotifications to return true.
        this.progressNotificationId = progressNotificationId;
    }

    /**
     * Shared by onStateChange and evict to tell CACHING_TASK_STATE_CHANGE listeners about a new
     * status.
     */
    private void dispatchStateChange(CachingTaskStatus cachingTaskStatus) {
        CachingTaskStateChangeEvent cachingTaskStateChangeEvent = new CachingTaskStateChangeEvent(new Date(), cachingTaskStatus);
        if (eventListenersMap.containsKey(CachingTaskEventTypes.CACHING_TASK_STATE_CHANGE)) {
            for (EventListener eventListener : eventListenersMap.get(CachingTaskEventTypes.CACHING_TASK_STATE_CHANGE)) {
                eventListener.handleEvent(cachingTaskStateChangeEvent);
            }
        }
    }
}
