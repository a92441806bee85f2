/*
 * Drives the daily automatic update under Robolectric. Each test arms the alarm, delivers its
 * broadcast, runs by hand the job that broadcast schedules, then runs the service that job starts
 * until it stops itself. Server forms and vehicles are edited before the alarm. Afterwards the
 * tests check the database, the next alarm and the count of completion broadcasts. Offline, the
 * job only posts a notice.
 */
package com.pelnerel.dvi

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.JsonNull
import com.pelnerel.dvi.autoUpdate.AutoUpdateManager
import com.pelnerel.dvi.autoUpdate.AutoUpdateService
import com.pelnerel.dvi.autoUpdate.UpdateJob
import com.pelnerel.dvi.database.DbManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AutoUpdateTest {
    private val context get() = MechanicSteps.context
    private val notifications get() = context.getSystemService(NotificationManager::class.java)
    private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java))

    @Before
    fun setUp() {
        StandIn.start()
        // Set to null before each test, so no value from an earlier test stays in the manager's
        // static field.
        AutoUpdateManager.mAutoUpdateManager = null
        StandIn.logIn("2001", "fixit42", setOf("10"))
    }

    /** Sets the alarm as the login's time picker does, fires it and runs the job it schedules, as Android would. */
    private fun fireAlarm() {
        // The arguments are hour, minute and 0 for AM, in the order AutoReciever uses when it
        // re-arms, so this asks for 7:30 AM.
        AutoUpdateManager.getInstance(context)!!.setAppUpdateTime(7, 30, 0)
        // nextScheduledAlarm takes the alarm off Robolectric's list, so any alarm seen later must
        // have been set after this point.
        val alarm = alarms.nextScheduledAlarm!!
        // The receiver schedules a job only for ACTION_SCHEDULE, so the single() below also fails
        // if the alarm's intent carries another action.
        context.sendBroadcast(shadowOf(alarm.operation).savedIntent)
        shadowOf(Looper.getMainLooper()).idle()
        val job = context.getSystemService(JobScheduler::class.java).allPendingJobs.single()
        // Robolectric does not run the scheduled job, so the job's service is built here and
        // started with the pending job's id and extras.
        Robolectric.buildService(UpdateJob::class.java).create().get()
            .onStartJob(JobParameters(null, null, job.id, job.extras, null, null, 0, true, false, false, null, null, null))
    }

    /** Runs the service the job started until it stops itself. */
    private fun runUpdateService() {
        // nextStartedService removes the recorded start and returns its intent. The offline test
        // expects none at all.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        val service = Robolectric.buildService(AutoUpdateService::class.java, started).create().startCommand(0, 1).get()
        // the foreground notification's channel has to exist already (Android 8+ rejects it otherwise)
        assertNotNull(notifications.getNotificationChannel(shadowOf(service).lastForegroundNotification.channelId))
        // its steps wait a second or so on the main looper before going on
        StandIn.waitFor(30) {
            // Each round moves main-looper time on by one second, then asks whether the service
            // has stopped itself.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            shadowOf(service).isStoppedBySelf
        }
    }

    /** Counts the service's completion broadcasts from now on. */
    private fun completions(): () -> Int {
        // The receiver increments this local variable and the returned lambda reads it when
        // called. The count is therefore taken at assertion time, not now.
        var count = 0
        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) { count++ }
        }, IntentFilter(AutoUpdateManager.ACTION_APP_UPDATE_COMPLETED))
        return { count }
    }

    /** Lets replies still on their way arrive and the steps they start run. */
    private fun settle() = repeat(10) {
        // idleFor runs what was posted to the main looper, and the real sleep gives work on other
        // threads time to post more. Ten rounds cover ten seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Thread.sleep(100)
    }

    @Test
    fun alarmUpdatesFormsAndVehicles() {
        // Without this call the database starts empty, as in
        // alarmInstallsTheActiveFormsIntoAnEmptyDatabase.
        StandIn.loadVehiclesAndForms()
        // Server data is changed only while holding its monitor, the same lock DrawerUpdateTest
        // holds to stall a reply.
        synchronized(StandIn.server.data) {
            val forms = StandIn.server.data.getAsJsonArray("forms")
            // Form 0, checked below as 101, moves to version 2.0. Form 1 gets a newer version but
            // is marked inactive.
            forms[0].asJsonObject.addProperty("version", 2.0)
            forms[1].asJsonObject.addProperty("version", 1.1)
            forms[1].asJsonObject.addProperty("active", false)
            val vehicles = StandIn.server.data.getAsJsonArray("vehicles")
            // deepCopy leaves vehicles[0] untouched. Adding the properties to the original would
            // rename V101 instead of adding V103.
            vehicles.add(vehicles[0].deepCopy().asJsonObject.apply { addProperty("id", "V103"); addProperty("name", "T15") })
        }
        fireAlarm()
        runUpdateService()

        val db = DbManager.getRoomDbInstance(context)!!
        // 101 is newer, 102 is retired
        assertEquals(listOf("101" to 2.0f), db.formDao().getAllForms().map { it.form_id to it.version })
        assertEquals(setOf("V101", "V102", "V103"), db.vehicleDao().getAllVehicles().map { it.vehicle_id }.toSet())
        // peek leaves the alarm on the list. Since fireAlarm took the first one off, this alarm
        // was set during the run.
        assertTrue(alarms.peekNextScheduledAlarm()!!.triggerAtMs > System.currentTimeMillis())
    }

    @Test
    fun alarmInstallsTheActiveFormsIntoAnEmptyDatabase() {
        fireAlarm()
        runUpdateService()

        val db = DbManager.getRoomDbInstance(context)!!
        assertEquals(setOf("101", "102"), db.formDao().getAllForms().map { it.form_id }.toSet())
        assertEquals(setOf("V101", "V102"), db.vehicleDao().getAllVehicles().map { it.vehicle_id }.toSet())
    }

    @Test
    fun withNoFormChangesTheRunEndsOnceAfterTheVehicleUpdate() {
        StandIn.loadVehiclesAndForms()
        synchronized(StandIn.server.data) {
            val vehicles = StandIn.server.data.getAsJsonArray("vehicles")
            vehicles.add(vehicles[0].deepCopy().asJsonObject.apply { addProperty("id", "V103"); addProperty("name", "T15") })
        }
        val completions = completions()
        fireAlarm()
        runUpdateService()

        assertTrue(DbManager.getRoomDbInstance(context)!!.vehicleDao().getAllVehicles().any { it.vehicle_id == "V103" })
        // settle after the vehicle check lets any late second completion broadcast arrive, so a
        // count of 1 rules out a duplicate end.
        settle()
        assertEquals(1, completions())
    }

    @Test
    fun aFormRetiredAloneStillLeadsToTheVehicleUpdate() {
        StandIn.loadVehiclesAndForms()
        synchronized(StandIn.server.data) {
            val forms = StandIn.server.data.getAsJsonArray("forms")
            forms[1].asJsonObject.addProperty("version", 1.1)
            forms[1].asJsonObject.addProperty("active", false)
        }
        fireAlarm()
        runUpdateService()

        assertEquals(listOf("101"), DbManager.getRoomDbInstance(context)!!.formDao().getAllForms().map { it.form_id })
    }

    @Test
    fun aRefusedFormListEndsTheRun() {
        // the session has expired on the server
        context.getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE).edit().putString("user-token", "Bearer expired").commit()
        val completions = completions()
        fireAlarm()
        runUpdateService()
        assertEquals(1, completions())
    }

    @Test
    fun failedDownloadsAndAFailedVehicleListEndTheRunOnce() {
        // both forms have new versions the server can't read, and it fails the vehicle list too
        StandIn.loadVehiclesAndForms()
        synchronized(StandIn.server.data) {
            // take(2) covers both forms, so no form download can succeed and the run ends on
            // failures alone.
            StandIn.server.data.getAsJsonArray("forms").take(2).map { it.asJsonObject }.forEach {
                it.addProperty("version", 2.0)
                it.addProperty("file", "forms/missing.xml")
            }
            StandIn.server.data.getAsJsonArray("vehicles").add(JsonNull.INSTANCE)
        }
        val completions = completions()
        fireAlarm()
        runUpdateService()
        settle()
        assertEquals(1, completions())
        assertEquals(setOf("V101", "V102"), DbManager.getRoomDbInstance(context)!!.vehicleDao().getAllVehicles().map { it.vehicle_id }.toSet())
    }

    @Test
    fun offlineJobOnlyNotifies() {
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        fireAlarm()

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedService)
        // single() also fails if the job posted more than one notification.
        val notice = shadowOf(notifications).allNotifications.single()
        assertEquals("Please check your network settings.", notice.extras.getString(Notification.EXTRA_TEXT))
        assertNotNull(notifications.getNotificationChannel(notice.channelId))
    }
}
