/*
 * Runs inside an Android Service and turns start and pause intents into work on the shared cache's
 * caching tasks. onStartCommand reads the task id and command extras that the companion's
 * sendCommand writes, and passes them to dispatchCommand. A start command goes through
 * startTracking, which attaches progress and state listeners and keeps the service in the
 * foreground while any tracked task is still loading. When the last tracked task leaves LOADING,
 * the service leaves the foreground and stops itself. A null intent makes the controller wait
 * until the cache is INITIALISED and then resume partly cached tasks.
 */
package com.valsafen.android.internal.caching

import android.app.Service
import android.content.Context
import android.content.Intent
import com.valsafen.android.api.ValsaFenGlobal
import com.valsafen.android.api.cache.Cache
import com.valsafen.android.api.cache.CacheStatus
import com.valsafen.android.api.cache.CachingTask
import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.cache.CacheEventTypes
import com.valsafen.android.api.event.cache.CacheStateChangeEvent
import com.valsafen.android.api.event.cache.task.CachingTaskEventTypes
import com.valsafen.android.api.event.cache.task.CachingTaskProgressEvent
import com.valsafen.android.api.event.cache.task.CachingTaskStateChangeEvent
import com.valsafen.android.internal.cache.CacheService
import com.valsafen.android.internal.common.InternalLog
import com.valsafen.android.internal.notification.CacheNotifier
import com.valsafen.android.internal.notification.DefaultCacheNotifier
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The default notifier is built from the cache's notification builder, so the cache argument must
 * be resolved before the notifier default is evaluated, which parameter order guarantees.
 */
class CachingServiceController(
    val service: Service,
    context: Context,
    private val cache: Cache = ValsaFenGlobal.getSharedInstance(context).cache!!,
    private val notifier: CacheNotifier = DefaultCacheNotifier(
        context,
        cache.notificationBuilder
    )
) {
    /**
     * Holds the tasks started through startTracking that have not yet left LOADING. Whether it is
     * empty decides both the startForeground call for a new task and the stopSelf call when a task
     * finishes.
     */
    private val activeTasks: MutableList<CachingTask> = CopyOnWriteArrayList()
    /**
     * Only IDLE and ERROR tasks may be started, so a repeated start command for a task that is
     * already loading does nothing.
     */
    private fun isStartable(taskStatus: CachingTaskStatus): Boolean {
        return taskStatus == CachingTaskStatus.IDLE || taskStatus == CachingTaskStatus.ERROR
    }

    private fun startWhenCacheReady(){
        // Cache may only load now. Register a temporary listener to handle it later
        if (cache.status != CacheStatus.INITIALISED) {
            // The listener removes itself after the first event that finds the cache INITIALISED,
            // so the pending tasks are started once and not again on later state changes.
            cache.addEventListener(CacheEventTypes.CACHE_STATE_CHANGE, object : EventListener<CacheStateChangeEvent> {
                override fun handleEvent(event: CacheStateChangeEvent) {
                    if (cache.status == CacheStatus.INITIALISED) {
                            startPendingTasks()
                        cache.removeEventListener(CacheEventTypes.CACHE_STATE_CHANGE, this)
                    }
                }
            })
        } else {
            // Cache is initialised, start pending tasks
            startPendingTasks()
        }
    }

    fun onStartCommand(intent: Intent?): Int {
        // Find task
        if (intent == null) {
            // With START_STICKY the system may recreate the service and call this with a null
            // intent, so no single task is named and pending tasks are resumed instead.
            startWhenCacheReady()
        } else {
            val taskId = intent.getStringExtra("taskId")
            if (taskId.isNullOrEmpty()) {
                InternalLog.logError("THEO_Cache","onStartCommand called for service without task Id")
            }
            val task: ManagedCachingTask? = cache.tasks.getTaskById(taskId) as ManagedCachingTask?

            if (task == null) {
                InternalLog.logError("THEO_Cache","onStartCommand called for service with taskId = $taskId but task was not found")
            } else {
                dispatchCommand(task, intent.getStringExtra(CACHE_COMMAND))
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, and that path
        // comes back through the null-intent branch above.
        return Service.START_STICKY
    }

    private fun dispatchCommand(task: ManagedCachingTask, command: String?){
        // Two notification ids are assigned the first time a task is dispatched and are reused
        // afterwards. startTracking depends on progressNotificationId being set here before it
        // calls startForeground.
        if (!task.hasNotifications()) {
            task.setNotificationIds(notifier.generateNotificationId(), notifier.generateNotificationId())
        }
        if (command == CACHE_START_COMMAND) {
            val taskStatus = task.status
            if (isStartable(taskStatus)) {
                startTracking(task)
            }
        } else if (command == CACHE_PAUSE_COMMAND) {
            task.pauseCacher()
        }
    }

    private fun pauseTask(task: ManagedCachingTask) {
        task.pauseCacher()
    }

    /**
     * Only startable tasks with some progress are resumed. For example, tasks that are IDLE at 0%,
     * ERROR at 40% and LOADING at 70% lead to just the 40% task being started. These tasks are
     * started with start(), not startTracking, so no notifications or foreground state are
     * attached to them here.
     */
    private fun startPendingTasks() {
        val tasks = cache.tasks
        val tasksToStart =
            ArrayList<CachingTask>()
        for (task in tasks) {
            val taskStatus = task.status
            if (isStartable(taskStatus) && task.percentageCached > 0) {
                tasksToStart.add(task)
            }
        }
        for (taskToStart in tasksToStart) {
            taskToStart.start()
        }
    }

    private fun startTracking(task: ManagedCachingTask) {
        // The progress listener of the tracked task
        val progressListener = EventListener<CachingTaskProgressEvent> {
            notifier.onProgress(task)
        }
        val stateChangeListener: EventListener<CachingTaskStateChangeEvent> =
            object : EventListener<CachingTaskStateChangeEvent> {
            override fun handleEvent(event: CachingTaskStateChangeEvent) {
                notifier.onTaskStatusChange(task)
                // Any status other than LOADING ends tracking. Both listeners are detached, and
                // the progress notification is cleared so that only the status notification stays.
                if (task.status != CachingTaskStatus.LOADING) {
                    task.removeEventListener(
                        CachingTaskEventTypes.CACHING_TASK_PROGRESS,
                        progressListener
                    )
                    task.removeEventListener(CachingTaskEventTypes.CACHING_TASK_STATE_CHANGE, this)
                    activeTasks.remove(task)
                    notifier.clearProgressNotification(task)
                    // There are no more active caching tasks
                    if (activeTasks.isEmpty()) {
                        // Passing true removes the ongoing foreground notification before the
                        // service stops.
                        service.stopForeground(true)
                        service.stopSelf()
                    }

                } else {
                    // While the task is loading again, any earlier status notification (for
                    // example from a pause) is cleared in favour of progress.
                    notifier.clearStatusNotification(task)
                }
            }
        }

        // The first tracked task supplies the notification that startForeground requires. If the
        // notifier returns null, the service is not moved to the foreground.
        if (activeTasks.isEmpty()) {
            // Create initial progress notification so we can call startForeground
            val notification = notifier.createProgressNotification(task)
            if (notification != null) {
                service.startForeground(task.progressNotificationId!!, notification)
            }
        } else {
            notifier.onProgress(task)
        }

        // Add task to active tasks and start it
        activeTasks.add(task)
        task.addEventListener(CachingTaskEventTypes.CACHING_TASK_PROGRESS, progressListener)
        task.addEventListener(CachingTaskEventTypes.CACHING_TASK_STATE_CHANGE, stateChangeListener)
        task.startCacher()
    }

    companion object {
        private const val CACHE_COMMAND = "cacheCommand"
        private const val CACHE_START_COMMAND = "start"
        private const val CACHE_PAUSE_COMMAND = "pause"

        private fun sendCommand(context: Context, command: String, taskId: String) {
            // Builds an explicit intent for CacheService. Its extra keys match those read in
            // onStartCommand, and a service that is not running is started by startService.
            val intent = Intent(context, CacheService::class.java)
            intent.putExtra(CACHE_COMMAND, command)
            intent.putExtra("taskId", taskId)
            context.startService(intent)
        }

        @JvmStatic
        fun pauseCaching(context: Context, taskId: String) {
            sendCommand(context, CACHE_PAUSE_COMMAND, taskId)
        }

        @JvmStatic
        fun startCaching(context: Context, taskId: String) {
            sendCommand(context, CACHE_START_COMMAND, taskId)
        }
    }
}
