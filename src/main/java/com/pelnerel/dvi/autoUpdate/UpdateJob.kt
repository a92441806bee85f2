/*
 * Runs the auto update when the device is online and otherwise posts a dismissible notification
 * saying the update failed. onStartJob picks the path. Both paths call jobFinished without
 * rescheduling, and onStartJob returns false, so the job counts as done as soon as it returns.
 */
package com.pelnerel.dvi.autoUpdate

import android.app.NotificationManager
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.pelnerel.dvi.R
import com.pelnerel.dvi.autoUpdate.notifications.NotificationServiceManager
import com.pelnerel.dvi.utils.CommonFun

class UpdateJob : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {

        if (CommonFun.isInternetConnected(applicationContext)) {
            runUpdateService(params)
        } else {
            internetNotAvailable(params, getString(R.string.updateFailed))
        }
        return false
    }


    fun runUpdateService(params: JobParameters?) {
        val updateService =
            Intent(applicationContext, AutoUpdateService::class.java)
        // Stopping first tears down an update service that is already running, so the update
        // starts afresh.
        stopService(updateService)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O a background start must be a foreground start, and AutoUpdateService must
            // then post its foreground notification promptly.
            startForegroundService(updateService)
        } else{
            startService(updateService)
        }

        jobFinished(params, false)
    }


    fun internetNotAvailable(params: JobParameters?, bigText: String?) {
        val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationBuilder: NotificationCompat.Builder =
            NotificationServiceManager.makeNotification("App Auto Update",
                "Please check your network settings.", bigText, applicationContext,
                notificationManager
            )
        notificationBuilder.setOngoing(false)
        // The fixed id 805 means repeated failures replace one notification rather than stacking
        // up.
        notificationManager.notify(
            AutoUpdateManager.NOTIFICATION_INTERNET_FAILURE_ID,
            notificationBuilder.build()
        )
        jobFinished(params, false)
    }

    override fun onStopJob(params: JobParameters): Boolean {
        return false
    }
}
