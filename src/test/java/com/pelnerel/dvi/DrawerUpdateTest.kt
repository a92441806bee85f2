/*
 * Exercises the drawer's update paths. These are the trip screen's Update item, the preferences'
 * vehicle-data update with its division dialog, a form list that never answers, and dialogs that
 * survive recreation. Helpers open the Updates header and the division dialog, waiting on the
 * fragment manager because transactions add both. Server data is edited under its lock before each
 * action. Results are read from the Room database, shared preferences, toasts and dialogs.
 */
package com.pelnerel.dvi

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonParser
import com.pelnerel.dvi.autoUpdate.AutoUpdateManager
import com.pelnerel.dvi.database.DbManager
import com.pelnerel.dvi.fragments.AboutDialog
import com.pelnerel.dvi.fragments.UpdateDivisionsDialog
import com.pelnerel.dvi.preference.PreferenceActivity
import com.pelnerel.dvi.preference.fragment.UpdateDataFragment
import com.pelnerel.dvi.utils.CommonFun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DrawerUpdateTest {
    /**
     * Unlike prefs and db this is read once, since the application context stays the same for the
     * whole test.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs get() = context.getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE)
    private val db get() = DbManager.getRoomDbInstance(context)!!

    @Before
    fun setUp() {
        StandIn.start()
        // Static state is reset so that a manager or assessment id from an earlier test does not
        // leak in.
        AutoUpdateManager.mAutoUpdateManager = null
        InspectionTripActivity.assessmentId = 0
        LoginSteps.logIn()
    }

    /**
     * performIdentifierAction runs the item's handler as a tap on the drawer entry would, without
     * opening the drawer.
     */
    private fun drawer(activity: Activity, item: Int) =
        activity.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(item, 0)

    /** The preferences' Updates header. */
    private fun updates(settings: PreferenceActivity): UpdateDataFragment {
        // Position 0 is taken as the Updates header.
        settings.listView.performItemClick(null, 0, 0)
        StandIn.waitFor { settings.fragmentManager.fragments.isNotEmpty() }
        return settings.fragmentManager.fragments.single() as UpdateDataFragment
    }

    /** Taps "Update vehicle data" and returns the division dialog it opens. */
    private fun divisions(settings: PreferenceActivity, updates: UpdateDataFragment): UpdateDivisionsDialog {
        updates.findPreference<Preference>("vehicleDataKey")!!.performClick()
        // The wait is for isResumed, not just the tag, so the dialog's view exists when the caller
        // reads it.
        StandIn.waitFor { settings.fragmentManager.findFragmentByTag("update")?.isResumed == true }
        return settings.fragmentManager.findFragmentByTag("update") as UpdateDivisionsDialog
    }

    @Test
    fun updateFromTheTripScreenPicksUpANewFormVersionAndANewVehicle() {
        // commit() writes at once, so the trip screen built below already sees V101 as the chosen
        // vehicle.
        prefs.edit().putString("vehicle_id", "V101").putString("vehicle_name", "T12")
            .putString("vehicle_number", "T12,Box van").commit()
        CommonFun.setUpdateFormDetails(context)
        val trip = Robolectric.buildActivity(InspectionTripActivity::class.java).setup().get()
        // the box-truck form gets a new version, the van form is retired, North Depot gets a truck
        synchronized(StandIn.server.data) {
            val forms = StandIn.server.data.getAsJsonArray("forms")
            // Form 0 gets version 1.1 and form 1 a newer version but inactive. V103, named T16,
            // joins division 10.
            forms[0].asJsonObject.addProperty("version", 1.1)
            forms[1].asJsonObject.addProperty("version", 1.1)
            forms[1].asJsonObject.addProperty("active", false)
            StandIn.server.data.getAsJsonArray("vehicles").add(JsonParser.parseString(
                """{ "id": "V103", "name": "T16", "description": "Box van", "divisionId": "10", "typeId": "1" }"""))
        }

        drawer(trip, R.id.update)
        // Waits until T16 is stored, then checks that only 101 remains, at 1.1, and that
        // form_version in the preferences moved to match.
        StandIn.waitFor { db.vehicleDao().getAllVehicles().any { it.vehicle_name == "T16" } }
        assertEquals(listOf("101" to 1.1f), db.formDao().getAllForms().map { it.form_id to it.version })
        assertEquals("1.1", prefs.getString("form_version", ""))
    }

    @Test
    fun preferencesUpdateVehicleDataReplacesTheVehicles() {
        val pre = Robolectric.buildActivity(PreInspectionActivity::class.java).setup().get()
        OperatorSteps.pickVehicle(pre, "T12,Box van")
        drawer(pre, R.id.pref)
        val request = shadowOf(pre).nextStartedActivityForResult
        // A negative requestCode would mean no result is expected, and the result is needed at the
        // end of this test.
        assertTrue(request.requestCode >= 0)

        val settings = Robolectric.buildActivity(PreferenceActivity::class.java, request.intent).setup().get()
        val updates = updates(settings)
        val dialog = divisions(settings, updates)
        val rows = OperatorSteps.rows(dialog.view!!.findViewById<RecyclerView>(R.id.rvDivision))
        // Each checkbox is toggled once, so the division that was on goes off and the one that was
        // off goes on.
        rows.map { it.findViewById<CheckBox>(R.id.textDivison) }.forEach { it.performClick() } // North off, South on
        dialog.view!!.findViewById<View>(R.id.submitButton).performClick()
        // This list comparison is order-sensitive: C7 must come before C9.
        StandIn.waitFor { db.vehicleDao().getAllVehicles().map { it.vehicle_name } == listOf("C7", "C9") }
        assertEquals(setOf("20"), prefs.getStringSet("divisionKey", null))

        // a second tap lists the divisions the server has now
        synchronized(StandIn.server.data) {
            StandIn.server.data.getAsJsonArray("divisions").add(JsonParser.parseString("""{ "id": "30", "name": "East Depot" }"""))
        }
        val again = divisions(settings, updates)
        // Three rows show that the dialog asks the server again rather than reusing the first
        // list.
        assertEquals(3, OperatorSteps.rows(again.view!!.findViewById(R.id.rvDivision)).size)
        again.dismiss()

        // back on the pre-inspection screen, vehicles and form are read again: T12 is gone
        settings.onBackPressed()
        // Delivers the settings screen's result code to the pre-inspection screen's
        // onActivityResult, the step that makes it notice T12 is gone.
        shadowOf(pre).receiveResult(request.intent, shadowOf(settings).resultCode, null)
        assertEquals("Form not found, Please select another vehicle.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFormListThatNeverAnswersClosesItsProgressDialog() {
        // no forms on the phone, so updating the vehicles fetches them too
        db.formDao().getAllForms().forEach { db.formDao().delete(it.form_id) }
        val settings = Robolectric.buildActivity(PreferenceActivity::class.java, Intent(context, PreferenceActivity::class.java)).setup().get()
        val dialog = divisions(settings, updates(settings))
        val toasts = ShadowToast.shownToastCount()
        dialog.view!!.findViewById<View>(R.id.submitButton).performClick()
        // A real-time sleep, since the reply is handled off the test's thread.
        Thread.sleep(1000) // the vehicles' reply arrives; the screen takes it in below
        // Holding the lock for the whole wait keeps the form list unanswered until a new toast
        // shows.
        synchronized(StandIn.server.data) { // the server stalls the form list until the request gives up
            StandIn.waitFor(30) { ShadowToast.shownToastCount() > toasts }
        }
        // last picks the newest dialog with that message, in case more than one was shown.
        val checking = ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>()
            .last { shadowOf(it).message == "Checking Form updates..." }
        assertFalse(checking.isShowing)
    }

    @Test
    fun dialogsKeepWorkingWhenTheScreenTurns() {
        val pre = Robolectric.buildActivity(PreInspectionActivity::class.java).setup()
        drawer(pre.get(), R.id.aboutClick)
        shadowOf(Looper.getMainLooper()).idle()
        // recreate destroys and rebuilds the activity, and the fragment manager restores the About
        // dialog under its tag.
        pre.recreate()
        val about = pre.get().supportFragmentManager.findFragmentByTag("About") as AboutDialog
        assertEquals("Version 1.9 release (16)", about.mBinding.textViewAppVersion.text.toString())

        // the automatic update time, picked after the turn
        val settings = Robolectric.buildActivity(PreferenceActivity::class.java, Intent(context, PreferenceActivity::class.java)).setup()
        updates(settings.get()).findPreference<Preference>("autoUpdateKey")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        settings.recreate()
        // This is the framework DialogFragment, because PreferenceActivity works with android.app
        // fragments.
        val picker = settings.get().fragmentManager.findFragmentByTag("preAssessmentTimePicker") as android.app.DialogFragment
        (picker.dialog as android.app.TimePickerDialog).apply {
            // 14:05 set on the picker is stored in 12-hour form: 14 - 12 = 2, minutes kept as two
            // digits, suffix PM, giving 2:05 PM. AutoReciever later splits that text on ':' and '
            // ' into 2, 05 and PM.
            updateTime(14, 5)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        assertEquals("2:05 PM", prefs.getString("updateTime", ""))
        // The fragment is looked up again after recreation, and the rebuilt fragment's summary
        // must show the new time.
        val updates = settings.get().fragmentManager.fragments.single { it is UpdateDataFragment } as UpdateDataFragment
        assertEquals("2:05 PM", updates.findPreference<Preference>("autoUpdateKey")!!.summary)
    }
}
