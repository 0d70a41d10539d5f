/*
 * Posts and cancels notifications through NotificationManagerCompat, and registers the channel
 * that cache notifications use when it is constructed. The channel builder first goes to
 * CacheNotificationsBuilder.createNotificationChannel, which may adjust it or return null. A null
 * result skips channel creation, so nothing is registered under CHANNEL_ID by this class.
 */
package com.valsafen.android.internal.notification

import android.app.Notification
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import com.valsafen.android.R
import com.valsafen.android.api.cache.CacheNotificationsBuilder

internal class CompatNotificationPoster(
    context: Context,
    notificationBuilder: CacheNotificationsBuilder
) : NotificationPoster {
    /**
     * The channel's importance is IMPORTANCE_NONE below API 24 and IMPORTANCE_DEFAULT from API 24
     * upward.
     */
    private val defaultImportance: Int = (if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        NotificationManagerCompat.IMPORTANCE_NONE
    } else {
        NotificationManagerCompat.IMPORTANCE_DEFAULT
    })
    /**
     * The channel is registered once, inside apply, before the manager is stored.
     * NotificationManagerCompat ignores channel creation below API 26.
     */
    private var notificationManagerCompat: NotificationManagerCompat = NotificationManagerCompat.from(context).apply {
        NotificationChannelCompat
            .Builder(NotificationPoster.CHANNEL_ID, defaultImportance)
            .apply {
                setName(context.getString(R.string.theo_cache_notifications_channel_name))
                setDescription(context.getString(R.string.theo_cache_notifications_channel_description))
            }
            .let { notificationBuilder.createNotificationChannel(it) }
            ?.build()?.let {
                createNotificationChannel(it)
            }
    }

    override fun cancel(notificationId: Int) {
        notificationManagerCompat.cancel(notificationId)
    }

    /**
     * Any id is posted here, status ids included.
     */
    override fun notify(notificationId: Int, notification: Notification) {
        notificationManagerCompat.notify(notificationId, notification)
    }
}
