/*
 * Events that announce a task being added to or removed from the caching task list. Each carries
 * the task and its date and reports a fixed type from CachingTaskListEventTypes, which a
 * dispatcher uses to choose listeners.
 */
package com.valsafen.android.internal.cachingtasklistevent

import com.valsafen.android.api.cache.CachingTask
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.cache.tasklist.AddTaskEvent
import com.valsafen.android.api.event.cache.tasklist.CachingTaskListEventTypes
import com.valsafen.android.api.event.cache.tasklist.RemoveTaskEvent
import java.util.Date

class CachingTaskAddEvent(private val date: Date, val task: CachingTask) : AddTaskEvent {
    override fun getType(): EventType<AddTaskEvent> = CachingTaskListEventTypes.ADD_TASK
    override fun getDate(): Date = date
}

class CachingTaskRemoveEvent(private val date: Date, val task: CachingTask) : RemoveTaskEvent {
    override fun getType(): EventType<RemoveTaskEvent> = CachingTaskListEventTypes.REMOVE_TASK
    override fun getDate(): Date = date
}
