package com.valsafen.android.api.cache;

import com.valsafen.android.api.event.EventDispatcher;
import com.valsafen.android.api.event.cache.tasklist.CachingTaskListEvent;

public interface CachingTaskList extends Iterable<CachingTask>, EventDispatcher<CachingTaskListEvent> {
    /**
     * Null when the index is out of range.
     */
    CachingTask getItem(int index);

    CachingTask getTaskById(String id);

    int length();
}
