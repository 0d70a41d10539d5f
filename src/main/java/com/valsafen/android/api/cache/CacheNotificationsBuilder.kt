package com.valsafen.android.api.cache

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat

/**
 * Lets the app adjust the caching notifications. Returning null skips the channel or notification.
 */
interface CacheNotificationsBuilder {
    fun createNotificationChannel(builder: NotificationChannelCompat.Builder): NotificationChannelCompat.Builder?
    fun createProgressNotificationBuilder(task: CachingTask, builder: NotificationCompat.Builder): NotificationCompat.Builder?
    fun createStatusNotificationBuilder(task: CachingTask, builder: NotificationCompat.Builder): NotificationCompat.Builder?
}

/**
 * Keeps the SDK's default channel and notifications as they are.
 */
object NoChangeBuilder : CacheNotificationsBuilder {
    override fun createNotificationChannel(builder: NotificationChannelCompat.Builder) = builder
    override fun createProgressNotificationBuilder(task: CachingTask, builder: NotificationCompat.Builder) = builder
    override fun createStatusNotificationBuilder(task: CachingTask, builder: NotificationCompat.Builder) = builder
}
