/*
 * Sets up the notification channels for the auto update and builds notifications on them. On O and
 * later createChannels must run before anything is posted, since posts to a missing channel are
 * dropped. makeNotification targets the high-importance sound channel and silentNotification the
 * low-importance silent one. Both builders return ongoing notifications that callers can adjust
 * before build.
 */
package com.pelnerel.dvi.autoUpdate.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import com.pelnerel.dvi.autoUpdate.AutoUpdateService

object NotificationServiceManager {


    /**
     * Each channel uses the same string as its id and its user-visible name, so renaming one
     * creates a new channel.
     */
    const val Channel_SOUND_NOTIFY = "AutoUpdate Begin/End"
    const val channe2_SILENT_NOTIFY= "AutoUpdating Silent"


    private const val channel1_description="When auto update service begins and ends"
    private const val channel2_Description="Updating data silently"

    /**
     * Channels exist only from O, so earlier versions skip this and rely on the priority set on
     * each builder.
     */
    fun createChannels(mContext:Context) {


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mNotificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Removes these three channels if present; deleting an id that does not exist does
            // nothing.
            mNotificationManager.deleteNotificationChannel("Accident Channel1")
            mNotificationManager.deleteNotificationChannel("Accident channel2")
            mNotificationManager.deleteNotificationChannel("CheckForDataUpdate")

            // Once a channel exists, later calls cannot change its importance, sound or vibration,
            // so edits to these settings reach only fresh installs unless the id changes.
            val channel1 = NotificationChannel(
                Channel_SOUND_NOTIFY,
                Channel_SOUND_NOTIFY,
                NotificationManager.IMPORTANCE_HIGH
            )
            channel1.enableLights(true)
            channel1.enableVibration(true)
            channel1.lightColor = Color.GREEN
            channel1.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            channel1.description = channel1_description
            mNotificationManager.createNotificationChannel(channel1)

            val channel2 = NotificationChannel(
                channe2_SILENT_NOTIFY,
                channe2_SILENT_NOTIFY,
                NotificationManager.IMPORTANCE_LOW
            )
            channel2.enableLights(true)
            channel2.enableVibration(false)
            channel2.setSound(null, null)
            channel2.lightColor = Color.GRAY
            channel2.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            channel2.description = channel2_Description
            mNotificationManager.createNotificationChannel(channel2)

            // AutoUpdateService's channel, which its foreground notification is posted on.
            mNotificationManager.createNotificationChannel(NotificationChannel(
                AutoUpdateService.COMMON_CHANNEL_ID,
                AutoUpdateService.COMMON_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            ))
        }
    }



    fun makeNotification(
        title: String?,
        subject: String?,
        bigText: String?,
        context: Context?,notificationManager:NotificationManager?
    ): NotificationCompat.Builder {
        // The context must be non-null. bigText shows when the notification is expanded, and
        // setOngoing(true) keeps it from being dismissed until a caller such as UpdateJob turns
        // that off.
        return NotificationCompat.Builder(context!!, Channel_SOUND_NOTIFY)
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setContentTitle(title)
            .setContentText(subject)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setStyle(NotificationCompat.BigTextStyle().bigText(bigText))
            .setOngoing(true)
            .setTicker("Progress notification created")
    }

    fun silentNotification(
        title: String?,
        subject: String?,
        context: Context?,notificationManager:NotificationManager?
    ): NotificationCompat.Builder {
        // Like makeNotification but without expanded text, on the silent channel, with low
        // priority for versions before O.
        return NotificationCompat.Builder(context!!, channe2_SILENT_NOTIFY)
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setContentTitle(title)
            .setContentText(subject)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .setTicker("Progress notification created")
    }


}
