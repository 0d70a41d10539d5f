/*
 * Defines three event objects a caching task reports: progress, state change and error. Each
 * implements its API interface, keeps the date given at construction and returns a fixed type
 * constant from CachingTaskEventTypes. A dispatcher uses that type to pick which listeners get the
 * event, and those listeners read the payload from the event.
 */
package com.valsafen.android.internal.cachingtaskevent

import com.valsafen.android.api.cache.CachingTaskError
import com.valsafen.android.api.cache.CachingTaskProgress
import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.cache.task.CachingTaskEventTypes
import java.util.Date
import com.valsafen.android.api.event.cache.task.CachingTaskErrorEvent as ApiErrorEvent
import com.valsafen.android.api.event.cache.task.CachingTaskProgressEvent as ApiProgressEvent
import com.valsafen.android.api.event.cache.task.CachingTaskStateChangeEvent as ApiStateChangeEvent

class CachingTaskProgressEvent(private val date: Date, val progress: CachingTaskProgress) : ApiProgressEvent {
    /**
     * getType must stay the progress constant, since only listeners registered for that type
     * receive these events.
     */
    override fun getType(): EventType<ApiProgressEvent> = CachingTaskEventTypes.CACHING_TASK_PROGRESS
    override fun getDate(): Date = date
}

class CachingTaskStateChangeEvent(private val date: Date, val status: CachingTaskStatus) : ApiStateChangeEvent {
    override fun getType(): EventType<ApiStateChangeEvent> = CachingTaskEventTypes.CACHING_TASK_STATE_CHANGE
    override fun getDate(): Date = date
}

class CachingTaskErrorEvent(private val date: Date, val error: CachingTaskError) : ApiErrorEvent {
    override fun getType(): EventType<ApiErrorEvent> = CachingTaskEventTypes.CACHING_TASK_ERROR
    override fun getDate(): Date = date
}
