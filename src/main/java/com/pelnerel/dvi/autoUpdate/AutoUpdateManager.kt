/*
 * Lets the user pick a daily auto-update time and arms an exact wake-up alarm for it.
 * showTimePicker shows a 12-hour picker. On confirmation it saves the display text under
 * "updateTime" in "dvi-prefs", passes the hour, minute and AM/PM flag to setAppUpdateTime, then
 * reports the text through FetchTime. setAppUpdateTime finds the next matching moment and
 * schedules a broadcast to AutoReciever. The context and preferences live on the one shared
 * instance built by getInstance, so getInstance must be called with a context first.
 */
package com.pelnerel.dvi.autoUpdate

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import android.widget.Toast
import com.pelnerel.dvi.R
import java.util.Calendar

class AutoUpdateManager {

    /**
     * Set only when getInstance creates the instance; contexts passed to later getInstance calls
     * are ignored.
     */
    private var mContext:Context? = null
    private var mSharedPreferences:SharedPreferences? =null


    interface FetchTime{
        fun getTime(time:String?)
    }



    fun showTimePicker(mActivity: Activity, mFetchTime: FetchTime?) {
        val dialog = android.app.TimePickerDialog(mActivity,
            { view, hourOfDay, minute ->
                val mSharedPreferences = mActivity.getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE)
                var time: String = if (hourOfDay > 11) {
                    updateTime(hourOfDay, minute, 1)
                } else {
                    updateTime(hourOfDay, minute, 0)
                }
                mSharedPreferences.edit().putString("updateTime",time).apply()
                // The alarm's HOUR field takes 0-11, so hour 14 is passed as 2 with flag 1, and
                // hour 12 as 0 with flag 1.
                getInstance(mContext)!!.setAppUpdateTime(
                    if(hourOfDay > 11)
                        hourOfDay - 12
                    else
                        hourOfDay
                    , minute,
                    if(hourOfDay > 11)
                        1
                    else
                        0
                )
                mFetchTime?.getTime(time)

            }, 11, 12, false
        )
        // A time must be chosen; reopen the picker when it is dismissed without one
        dialog.setOnCancelListener { dialogInterface: DialogInterface? ->
            if (mSharedPreferences!!.getString("updateTime", "")!!.isEmpty()) {
                dialog.show()
                Toast.makeText(mActivity, "Please select time for auto update service", Toast.LENGTH_SHORT).show()
            }
        }
        dialog.setTitle(mActivity.getString(R.string.automaticallyUpdateTime))
        dialog.setMessage(mActivity.getString(R.string.noteTime))
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Turns a 0-23 hour into 12-hour display text: 14:05 gives "2:05 PM", 0:30 gives "12:30 AM",
     * and 12 stays 12. Minutes under 10 get a leading zero.
     */
    private fun updateTime(hours: Int, mins: Int,amPm: Int): String {
        var hours=hours
        if (hours > 12) {
            hours -= 12
        } else if (hours == 0) {
            hours += 12
        }
        val minutes = if (mins < 10) "0$mins" else mins.toString()
        return "$hours:$minutes ${if(amPm == 1) "PM" else "AM"}"
    }

    fun setAppUpdateTime(hour: Int, minute: Int, amPm: Int) {
        val alarmManager = mContext!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val calendar = Calendar.getInstance()
        val time = Calendar.getInstance()
        calendar[Calendar.HOUR] = hour
        calendar[Calendar.MINUTE] =minute
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.AM_PM] = amPm
        // Moves the target forward a day at a time until it is no longer before now, so at 15:00 a
        // 2:00 PM choice is scheduled for tomorrow.
        while (time.after(calendar)) {
            calendar.add(Calendar.DATE, 1)
        }
        try {
            Log.e("Scheduled-->", calendar.timeInMillis.toString() + "")
            val intent = Intent(mContext, AutoReciever::class.java)
            intent.action = AutoReciever.ACTION_SCHEDULE
            // The same request code with FLAG_CANCEL_CURRENT, together with the cancel below,
            // means a new choice replaces the previous alarm rather than adding another.
            val alarmIntent = PendingIntent.getBroadcast(
                mContext,
                AutoReciever.JOB_DOWNLOAD_AUTO,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
            )
            alarmManager.cancel(alarmIntent)
            // From M the alarm may fire during Doze. KitKat needs setExact for exact timing, and
            // before KitKat set was already exact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, alarmIntent)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, alarmIntent)
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, alarmIntent)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    companion object {
        const val NOTIFICATION_INTERNET_FAILURE_ID = 805
        var mAutoUpdateManager: AutoUpdateManager? = null
        var ACTION_START_APP_UPDATE = "ACTION_START_APP_UPDATE"
        var ACTION_APP_UPDATE_COMPLETED = "ACTION_APP_UPDATE_COMPLETED"

        fun getInstance(mContext: Context?): AutoUpdateManager? {
            if (mAutoUpdateManager == null) {
                mAutoUpdateManager = AutoUpdateManager()
                mAutoUpdateManager!!.mContext = mContext
                mAutoUpdateManager!!.mSharedPreferences = mContext?.getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE)
            }
            return mAutoUpdateManager
        }
    }
}
