/*
 * Builds ongoing, high-importance notification builders for upload progress and for app updates,
 * registering the matching channel first on API 26 and later. Each method returns an unposted
 * builder, so the caller still passes build() to NotificationManager.notify; uploads use the fixed
 * channel id "1" while updates use AutoUpdateService.COMMON_CHANNEL_ID.
 */
package com.pelnerel.dvi.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat

import com.pelnerel.dvi.autoUpdate.AutoUpdateService

object NotificationUtil {

    /**
     * The priority argument only affects devices below API 26; from API 26 on, the channel's
     * IMPORTANCE_HIGH decides how the notification is shown.
     */
    fun makeNotification(
        title: String?,
        subject: String?,
        bigText: String?,
        context: Context?,
        notificationManager: NotificationManager?,
        priority: Int
    ): NotificationCompat.Builder {

        val channelId = "1"
        val mChannel: NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            mChannel = NotificationChannel(
                channelId,
                "UploadingChannel" ,
                importance
            )
            // Configure the notification channel.
            mChannel.setDescription("Notification channel for uploading assessments")


            // The channel is only registered when a manager is passed, so on API 26 and later a
            // caller without one relies on the channel having been created earlier.
            if (notificationManager != null) {
                // Creating a channel whose id already exists does not change its importance, so
                // repeating this on each call keeps the first importance, and a later change of
                // importance here does not reach devices where the channel already exists.
                notificationManager.createNotificationChannel(mChannel)
            }
        }


        // A null context throws NullPointerException here.
        val builder = NotificationCompat.Builder(context!!, channelId)
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setContentTitle(title)
            .setContentText(subject )
            .setPriority(priority)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(bigText)
            )
            .setOngoing(true)   // make it not dismissible
            .setTicker("Progress notification created")
            ;

        return builder
    }


    fun makeUpdateNotification(
        title: String?,
        subject: String?,
        bigText: String?,
        context: Context?,
        notificationManager: NotificationManager?
    ): NotificationCompat.Builder {

        // The channel id comes from AutoUpdateService, so any notification posted with that
        // constant lands in this "AutoUpdates" channel once it exists.
        val channelId =  AutoUpdateService.COMMON_CHANNEL_ID
        val mChannel: NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            mChannel = NotificationChannel(
                channelId,
                "AutoUpdates" ,
                importance
            )
            // Configure the notification channel.
            mChannel.setDescription("Notification channel for updating app updates")


            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel)
            }
        }


        val builder = NotificationCompat.Builder(context!!, channelId)
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setContentTitle(title)
            .setContentText(subject )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(bigText)
            )
            .setOngoing(true)   // make it not dismissible
            .setTicker("Progress notification created")
            ;

        return builder
    }

}
