package com.pelnerel.dvi

import android.app.AlarmManager
import android.content.Context
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pelnerel.dvi.autoUpdate.AutoUpdateManager
import com.pelnerel.dvi.database.DbManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs get() = context.getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        StandIn.start()
        AutoUpdateManager.mAutoUpdateManager = null
    }

    @Test
    fun firstTimeOperatorLogsInSetsPasswordPicksDivisionAndLandsOnPreInspection() {
        val activity = LoginSteps.launch()
        val b = activity.binding
        b.companyTextInputEditText.setText("ACMEE")
        b.usernameTextInputEditText.setText("1002")
        LoginSteps.tap(b.loginButton)
        assertEquals("Invalid Company Name", ShadowToast.getTextOfLatestToast())
        // corrected on the same screen: the field's text is what is sent
        b.companyTextInputEditText.setText("ACME")
        LoginSteps.tap(b.loginButton)
        assertEquals(View.VISIBLE, b.fNameLayout.visibility)
        assertEquals(View.GONE, b.passwordLayout.visibility)

        b.firstNameTextInputEditText.setText("Ben")
        b.lastNameTextInputEditText.setText("Carter")
        LoginSteps.tap(b.loginButton)
        assertEquals(View.VISIBLE, b.setPassBtnLyt.visibility)
        assertTrue(prefs.getString("user-token", "")!!.startsWith("Bearer "))
        assertEquals("STUBACCESSKEY0000001", prefs.getString("user-aws-key", ""))
        assertEquals("1002", FirebaseCrashlytics.getInstance().userId)

        b.passwordTextInputEditText.setText("ben456")
        b.confirmPassTextInputEditText.setText("ben456")
        LoginSteps.tap(b.setpasswordButton)
        LoginSteps.setUpdateTime()
        val next = LoginSteps.pickDivisions(activity, "North Depot")

        assertEquals(PreInspectionActivity::class.java.name, next.component!!.className)
        assertEquals("ben456", StandIn.server.data.getAsJsonArray("employees")[1].asJsonObject["password"].asString)
        assertEquals("ACME", prefs.getString("USER_COMPANY", ""))
        assertEquals("Y", prefs.getString("viewPermission", ""))
        assertFalse(prefs.getBoolean("isMechanic", true))
        assertEquals(setOf("10"), prefs.getStringSet("divisionKey", null))
        assertTrue(prefs.getString("updateTime", "")!!.isNotEmpty())
        assertEquals(1, shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms.size)
        val db = DbManager.getRoomDbInstance(context)!!
        assertEquals(setOf("T12", "T14"), db.vehicleDao().getAllVehicles().map { it.vehicle_name }.toSet())
        assertEquals(setOf("101", "102"), db.formDao().getAllForms().map { it.form_id }.toSet())
    }

    @Test
    fun wrongPasswordShowsServerMessageAndStaysOnForm() {
        val activity = LoginSteps.launch()
        LoginSteps.enterUserAndPassword(activity, "1001", "wrong")
        assertEquals("Invalid password.", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.binding.passwordLayout.visibility)
        assertNull(LoginSteps.routedTo(activity))
        assertEquals("", prefs.getString("user-token", ""))
    }

    @Test
    fun storedTokenRoutesAtOnceOrAsksForADivisionWhoseVehiclesAreGone() {
        LoginSteps.logIn()
        assertEquals(PreInspectionActivity::class.java.name, LoginSteps.routedTo(LoginSteps.launch())!!.component!!.className)

        // forms stored, but the division's vehicles are gone: the division is asked for again
        DbManager.getRoomDbInstance(context)!!.vehicleDao().deleteAll()
        val again = LoginSteps.launch()
        val next = LoginSteps.pickDivisions(again, "South Depot")
        assertEquals(PreInspectionActivity::class.java.name, next.component!!.className)
        assertEquals(setOf("C7", "C9"), DbManager.getRoomDbInstance(context)!!.vehicleDao().getAllVehicles().map { it.vehicle_name }.toSet())
    }

    @Test
    fun expiredTokenLogsOut() {
        prefs.edit().putString("user-token", "Bearer expired").putString("viewPermission", "Y").commit()
        val activity = LoginSteps.launch()
        StandIn.waitFor { ShadowToast.getTextOfLatestToast() == "Token has expired." }
        assertEquals("", prefs.getString("user-token", null))
        assertEquals(LoginActivity::class.java.name, LoginSteps.routedTo(activity)!!.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
