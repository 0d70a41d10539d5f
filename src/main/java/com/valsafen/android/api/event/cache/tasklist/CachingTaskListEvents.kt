/*
 * Defines the events a caching task list fires when a task is added or removed, each under its own
 * EventType instance; the events carry no extra fields.
 */
package com.valsafen.android.api.event.cache.tasklist

import com.valsafen.android.api.event.Event
import com.valsafen.android.api.event.EventType

interface CachingTaskListEvent<E : CachingTaskListEvent<E>> : Event<E>
interface AddTaskEvent : CachingTaskListEvent<AddTaskEvent>
interface RemoveTaskEvent : CachingTaskListEvent<RemoveTaskEvent>

object CachingTaskListEventTypes {
    @JvmField val ADD_TASK = EventType<AddTaskEvent>("addtask")
    @JvmField val REMOVE_TASK = EventType<RemoveTaskEvent>("removetask")
}
