package com.valsafen.android.internal.notification

import android.app.Notification

/**
 * Abstract definition for the notification manager that will be dealing with our on-screen
 * notifications. The default implementation is a wrapper responsible for adhering to the NotificationManager
 * API while still maintaining compatibility with older Android versions.
 */
interface NotificationPoster {
    fun cancel(notificationId: Int)
    fun notify(notificationId: Int, notification: Notification)

    /**
     * DefaultCacheNotifier and CompatNotificationPoster both use this id. Changing it registers a
     * new channel and leaves the old one in the system settings.
     */
    companion object {
        /**
         * The channelId used for the pre-setup notification channel.
         */
        const val CHANNEL_ID = "valsafen_mediadownloader"
    }
}
