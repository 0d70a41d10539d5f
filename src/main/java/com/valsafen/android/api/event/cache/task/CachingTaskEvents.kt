/*
 * Defines caching task events for progress, state changes and errors, each with one EventType
 * instance; the events add no fields beyond their type and date.
 */
package com.valsafen.android.api.event.cache.task

import com.valsafen.android.api.event.Event
import com.valsafen.android.api.event.EventType

interface CachingTaskEvent<E : CachingTaskEvent<E>> : Event<E>
interface CachingTaskProgressEvent : CachingTaskEvent<CachingTaskProgressEvent>
interface CachingTaskStateChangeEvent : CachingTaskEvent<CachingTaskStateChangeEvent>
interface CachingTaskErrorEvent : CachingTaskEvent<CachingTaskErrorEvent>

object CachingTaskEventTypes {
    @JvmField val CACHING_TASK_PROGRESS = EventType<CachingTaskProgressEvent>("progress")
    /**
     * Has the same name as the cache's statechange type but is a distinct instance, so the two
     * never match.
     */
    @JvmField val CACHING_TASK_STATE_CHANGE = EventType<CachingTaskStateChangeEvent>("statechange")
    @JvmField val CACHING_TASK_ERROR = EventType<CachingTaskErrorEvent>("error")
}
