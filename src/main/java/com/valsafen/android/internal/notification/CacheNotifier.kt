/*
 * Contract for posting, updating and clearing progress and status notifications for caching tasks,
 * and for handing out notification ids.
 */
package com.valsafen.android.internal.notification

import android.app.Notification
import com.valsafen.android.api.cache.CachingTask

interface CacheNotifier {
    fun generateNotificationId(): Int

    fun createProgressNotification(task: CachingTask): Notification?
    fun onTaskStatusChange(task: CachingTask)
    fun onProgress(task: CachingTask)

    fun clearProgressNotification(task: CachingTask)
    fun clearStatusNotification(task: CachingTask)
}
