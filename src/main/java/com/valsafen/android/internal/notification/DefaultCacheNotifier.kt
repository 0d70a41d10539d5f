/*
 * Builds and posts download notifications for caching tasks, keeping a persistent notification id
 * counter and per-notification timestamps in SharedPreferences. Each notification starts from a
 * default NotificationCompat builder. The injected CacheNotificationsBuilder can customise that
 * builder or suppress the notification by returning null, and the result goes to the
 * NotificationPoster under the task's progress or status id. Tasks must already carry those ids,
 * which generateNotificationId hands out, because the code unwraps them with !! and throws when
 * they are null. Progress timestamps are written the first time a progress notification is shown
 * and removed when it is cleared.
 */
package com.valsafen.android.internal.notification

import android.app.Notification
import android.content.Context
import android.content.SharedPreferences
import androidx.core.app.NotificationCompat
import com.valsafen.android.R
import com.valsafen.android.api.cache.CacheNotificationsBuilder
import com.valsafen.android.api.cache.CachingTask
import com.valsafen.android.api.cache.CachingTaskStatus
import kotlin.math.roundToInt

class DefaultCacheNotifier(
    private val context: Context,
    private val notificationBuilder: CacheNotificationsBuilder,
    private val sharedPref: SharedPreferences = context.getSharedPreferences(
        context.resources.getString(R.string.cache_pref_key), Context.MODE_PRIVATE
    ),
    private val notificationManager: NotificationPoster = CompatNotificationPoster(context, notificationBuilder)
) : CacheNotifier {
    /**
     * Maps the task status to the status title. Statuses not listed, such as LOADING, fall back to
     * the default title.
     */
    private fun statusTitle(task: CachingTask) =
        when (task.status) {
            CachingTaskStatus.ERROR -> context.getString(R.string.theo_download_failed_status_title)
            CachingTaskStatus.IDLE -> context.getString(R.string.theo_download_paused_status_title)
            CachingTaskStatus.DONE -> context.getString(R.string.theo_download_finished_status_title)
            CachingTaskStatus.EVICTED -> context.getString(R.string.theo_download_stopped_status_title)
            else -> context.getString(R.string.theo_download_default_status_title)
        }

    /**
     * Cancels the progress notification and drops its stored timestamp, so a later progress
     * notification with the same id starts with a fresh time.
     */
    override fun clearProgressNotification(task: CachingTask) {
        notificationManager.cancel(task.progressNotificationId!!)

        val editor = sharedPref.edit()
        editor.remove("$PROGRESS_NOTIFICATION_TIMESTAMP_PREFIX${task.progressNotificationId}")
        editor.apply()
    }

    override fun clearStatusNotification(task: CachingTask) {
        notificationManager.cancel(task.statusNotificationId!!)

        val editor = sharedPref.edit()
        editor.remove("$PROGRESS_NOTIFICATION_TIMESTAMP_PREFIX${task.statusNotificationId}")
        editor.apply()
    }

    override fun createProgressNotification(task: CachingTask): Notification? {
        // percentageCached is treated as a fraction of 100: 0.426 becomes 42.6 and rounds to 43,
        // matching the maximum of 100 passed to setProgress.
        val progress = (task.percentageCached * 100).roundToInt()
        // A timestamp stored under the progress id keeps setWhen fixed across repeated updates,
        // and -1 means none has been saved yet.
        var timeStamp = sharedPref.getLong("$PROGRESS_NOTIFICATION_TIMESTAMP_PREFIX${task.progressNotificationId}", -1)
        if (timeStamp < 0) {
            // We don't have a timestamp yet, generate a new one
            timeStamp = System.currentTimeMillis()
            val editor = sharedPref.edit()
            editor.putLong("$PROGRESS_NOTIFICATION_TIMESTAMP_PREFIX${task.progressNotificationId}", timeStamp)
            editor.apply()
        }

        val builder = NotificationCompat.Builder(context, NotificationPoster.CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_cloud_download)
            .setContentTitle(context.getString(R.string.theo_download_progress_title))
            .setContentText(context.getString(R.string.theo_download_status_percentage, progress))
            .setProgress(100, progress, false)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setWhen(timeStamp)
        // If the customiser returns a null builder, this returns null and onProgress posts
        // nothing.
        return notificationBuilder.createProgressNotificationBuilder(task, builder)?.build()
    }

    /**
     * Returns the stored counter and saves it plus one, starting at 555: the first call returns
     * 555 and stores 556. The lock covers only calls on this instance. apply updates the in-memory
     * preferences at once, so the next call reads the new value.
     */
    override fun generateNotificationId(): Int = synchronized(this) {
        val nextNotificationId = sharedPref.getInt(NEXT_NOTIFICATION_ID_KEY, NOTIFICATION_ID_INITIALIZER)
        val editor = sharedPref.edit()
        editor.putInt(NEXT_NOTIFICATION_ID_KEY, nextNotificationId + 1)
        editor.apply()

        return nextNotificationId
    }

    override fun onProgress(task: CachingTask) {
        val notification = createProgressNotification(task)
        if (notification != null) {
            // The progress id must already be set, since a null id throws here.
            notificationManager.notify(task.progressNotificationId!!, notification)
        }
    }

    override fun onTaskStatusChange(task: CachingTask) {
        // A status change to LOADING posts no status notification.
        if (task.status == CachingTaskStatus.LOADING) {
            return
        }

        val builder = NotificationCompat.Builder(context, NotificationPoster.CHANNEL_ID)
            .setSmallIcon(
                when (task.status) {
                    // Only ERROR gets the error icon, and every other status shows the done icon.
                    CachingTaskStatus.ERROR -> R.drawable.ic_stat_error
                    else -> R.drawable.ic_stat_cloud_done
                }
            )
            .setContentTitle(statusTitle(task))
            .setOngoing(false)

        // The customiser may return null to suppress the status notification.
        notificationBuilder.createStatusNotificationBuilder(task, builder)?.let { builder ->
            notificationManager.notify(task.statusNotificationId!!, builder.build())
        }
    }

    companion object {
        private const val NEXT_NOTIFICATION_ID_KEY = "nextNotificationId"
        private const val NOTIFICATION_ID_INITIALIZER = 555
        /**
         * A notification id is appended to this prefix to form each timestamp key, so id 555 gives
         * progressNotificationTimestamp555.
         */
        private const val PROGRESS_NOTIFICATION_TIMESTAMP_PREFIX = "progressNotificationTimestamp"
    }
}
