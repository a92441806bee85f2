package com.pelnerel.dvi.autoUpdate

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent

/**
 * Fired by the daily alarm that AutoUpdateManager sets: starts the update job and sets the next
 * day's alarm at the stored updateTime ("h:mm AM/PM"), as the alarm is one-shot.
 */
class AutoReciever : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_SCHEDULE) return
        val job = JobInfo.Builder(JOB_DOWNLOAD_AUTO, ComponentName(context, UpdateJob::class.java))
            .setOverrideDeadline(0).build()
        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(job)
        val time = context.getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE)
            .getString("updateTime", "") ?: ""
        val parts = time.split(":", " ")
        if (parts.size == 3) {
            AutoUpdateManager.getInstance(context)!!.setAppUpdateTime(
                parts[0].toInt() % 12, parts[1].toInt(), if (parts[2] == "PM") 1 else 0
            )
        }
    }

    companion object {
        const val ACTION_SCHEDULE = "com.pelnerel.dvi.ACTION_SCHEDULE"
        const val JOB_DOWNLOAD_AUTO = 1001
        const val AUTO_UPDATE_NOTIFICATION = 1002
    }
}
