package com.pelnerel.dvi

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.CheckBox
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonParser
import com.pelnerel.dvi.autoUpdate.AutoUpdateManager
import com.pelnerel.dvi.database.DbManager
import com.pelnerel.dvi.fragments.UpdateDivisionsDialog
import com.pelnerel.dvi.preference.PreferenceActivity
import com.pelnerel.dvi.preference.fragment.UpdateDataFragment
import com.pelnerel.dvi.utils.CommonFun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DrawerUpdateTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs get() = context.getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE)
    private val db get() = DbManager.getRoomDbInstance(context)!!

    @Before
    fun setUp() {
        StandIn.start()
        AutoUpdateManager.mAutoUpdateManager = null
        InspectionTripActivity.assessmentId = 0
        LoginSteps.logIn()
    }

    private fun drawer(activity: Activity, item: Int) =
        activity.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(item, 0)

    @Test
    fun updateFromTheTripScreenPicksUpANewFormVersionAndANewVehicle() {
        prefs.edit().putString("vehicle_id", "V101").putString("vehicle_name", "T12")
            .putString("vehicle_number", "T12,Box van").commit()
        CommonFun.setUpdateFormDetails(context)
        val trip = Robolectric.buildActivity(InspectionTripActivity::class.java).setup().get()
        // the box-truck form gets a new version, the van form is retired, North Depot gets a truck
        synchronized(StandIn.server.data) {
            val forms = StandIn.server.data.getAsJsonArray("forms")
            forms[0].asJsonObject.addProperty("version", 1.1)
            forms[1].asJsonObject.addProperty("version", 1.1)
            forms[1].asJsonObject.addProperty("active", false)
            StandIn.server.data.getAsJsonArray("vehicles").add(JsonParser.parseString(
                """{ "id": "V103", "name": "T16", "description": "Box van", "divisionId": "10", "typeId": "1" }"""))
        }

        drawer(trip, R.id.update)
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
        assertTrue(request.requestCode >= 0)

        val settings = Robolectric.buildActivity(PreferenceActivity::class.java, request.intent).setup().get()
        settings.listView.performItemClick(null, 0, 0) // the "Updates" header
        StandIn.waitFor { settings.fragmentManager.fragments.isNotEmpty() }
        val updates = settings.fragmentManager.fragments.single() as UpdateDataFragment
        updates.findPreference<Preference>("vehicleDataKey")!!.performClick()
        StandIn.waitFor { settings.fragmentManager.findFragmentByTag("update")?.isResumed == true }
        val dialog = settings.fragmentManager.findFragmentByTag("update") as UpdateDivisionsDialog
        val rows = OperatorSteps.rows(dialog.view!!.findViewById<RecyclerView>(R.id.rvDivision))
        rows.map { it.findViewById<CheckBox>(R.id.textDivison) }.forEach { it.performClick() } // North off, South on
        dialog.view!!.findViewById<View>(R.id.submitButton).performClick()
        StandIn.waitFor { db.vehicleDao().getAllVehicles().map { it.vehicle_name } == listOf("C7", "C9") }
        assertEquals(setOf("20"), prefs.getStringSet("divisionKey", null))

        // back on the pre-inspection screen, vehicles and form are read again: T12 is gone
        settings.onBackPressed()
        shadowOf(pre).receiveResult(request.intent, shadowOf(settings).resultCode, null)
        assertEquals("Form not found, Please select another vehicle.", ShadowToast.getTextOfLatestToast())
    }
}
