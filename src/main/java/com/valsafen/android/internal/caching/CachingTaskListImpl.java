/*
 * Holds the cache's tasks in insertion order, keyed by id, and fires ADD_TASK and REMOVE_TASK
 * events to listeners for each type. Only code in this package can change the list, through
 * addTask and removeTask. The public side offers lookup by index, lookup by id, iteration over a
 * snapshot and the length.
 */
package com.valsafen.android.internal.caching;

import com.valsafen.android.api.cache.CachingTask;
import com.valsafen.android.api.cache.CachingTaskList;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.cache.tasklist.CachingTaskListEvent;
import com.valsafen.android.api.event.cache.tasklist.CachingTaskListEventTypes;
import com.valsafen.android.api.util.CollectionUtils;
import com.valsafen.android.internal.cachingtasklistevent.CachingTaskAddEvent;
import com.valsafen.android.internal.cachingtasklistevent.CachingTaskRemoveEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CachingTaskListImpl implements CachingTaskList {

    /**
     * LinkedHashMap keeps insertion order, so index 0 is the oldest task; adding an existing id
     * again replaces the task but keeps its first position.
     */
    private final Map<String, ManagedCachingTask> tasks;
    private final HashMap<EventType, CopyOnWriteArrayList<EventListener>> eventListenersMap;

    CachingTaskListImpl() {
        tasks = new LinkedHashMap<>();
        eventListenersMap = new HashMap<>();
    }

    void addTask(ManagedCachingTask cachingTask) {
        // A duplicate id overwrites the earlier task, and ADD_TASK is still fired.
        tasks.put(cachingTask.getId(), cachingTask);
        CachingTaskAddEvent addCachingTaskEvent = new CachingTaskAddEvent(new Date(), cachingTask);
        if (eventListenersMap.containsKey(CachingTaskListEventTypes.ADD_TASK)) {
            for (EventListener eventListener : eventListenersMap.get(CachingTaskListEventTypes.ADD_TASK)) {
                eventListener.handleEvent(addCachingTaskEvent);
            }
        }
    }

    @Override
    public <T extends CachingTaskListEvent> void addEventListener(EventType<T> type, EventListener<? super T> listener) {
        if (!eventListenersMap.containsKey(type)) {
            eventListenersMap.put(type, new CopyOnWriteArrayList<>());
        }
        eventListenersMap.get(type).add(listener);
    }

    void removeTask(ManagedCachingTask cachingTask) {
        // An unknown id leaves the map unchanged, but REMOVE_TASK is still fired.
        tasks.remove(cachingTask.getId());
        CachingTaskRemoveEvent cachingTaskRemoveEvent = new CachingTaskRemoveEvent(new Date(), cachingTask);
        if (eventListenersMap.containsKey(CachingTaskListEventTypes.REMOVE_TASK)) {
            for (EventListener eventListener : eventListenersMap.get(CachingTaskListEventTypes.REMOVE_TASK)) {
                eventListener.handleEvent(cachingTaskRemoveEvent);
            }
        }
    }

    @Override
    public CachingTask getItem(int index) {
        // The index runs over the values in insertion order.
        return CollectionUtils.getFromCollectionByIndex(tasks.values(), index);
    }

    @Override
    public CachingTask getTaskById(String id) {
        // Returns null when no task has this id.
        return tasks.get(id);
    }

    @Override
    public Iterator<CachingTask> iterator() {
        // Iterates over a copy, so tasks evicted during iteration don't affect it, and changes
        // made through the iterator don't affect the list.
        return new ArrayList<CachingTask>(tasks.values()).iterator();
    }

    @Override
    public int length() {
        return tasks.size();
    }

    @Override
    public <T extends CachingTaskListEvent> void removeEventListener(EventType<T> type, EventListener<? super T> listener) {
        if (eventListenersMap.containsKey(type)) {
            eventListenersMap.get(type).remove(listener);
            if (eventListenersMap.get(type).isEmpty()) {
                eventListenersMap.remove(type);
            }
        }
    }
}
