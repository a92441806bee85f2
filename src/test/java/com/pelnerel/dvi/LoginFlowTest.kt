/*
 * Drives LoginActivity through every login path: a first-time operator's name, password and
 * division steps, a wrong password, a stored and an expired token, garbled replies, and the
 * division dialog after rotation. Steps go through LoginSteps. Results are read back from the
 * dvi-prefs preferences, from Room through DbManager, from Robolectric's shadows and from the next
 * activity started.
 */
package com.pelnerel.dvi

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pelnerel.dvi.autoUpdate.AutoUpdateManager
import com.pelnerel.dvi.database.DbManager
import com.pelnerel.dvi.fragments.DivisionDialog
import com.pelnerel.dvi.network.API
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs get() = context.getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        StandIn.start()
        // Set to null before each test, so no AutoUpdateManager left in this shared field by an
        // earlier test is reused.
        AutoUpdateManager.mAutoUpdateManager = null
    }

    @Test
    fun firstTimeOperatorLogsInSetsPasswordPicksDivisionAndLandsOnPreInspection() {
        val activity = LoginSteps.launch()
        val b = activity.binding
        b.companyTextInputEditText.setText("ACMEE")
        b.usernameTextInputEditText.setText("1002")
        LoginSteps.tap(b.loginButton)
        // ACMEE is refused with this toast and the form stays up, so the next tap reuses the same
        // activity.
        assertEquals("Invalid Company Name", ShadowToast.getTextOfLatestToast())
        // corrected on the same screen: the field's text is what is sent
        b.companyTextInputEditText.setText("ACME")
        LoginSteps.tap(b.loginButton)
        assertEquals(View.VISIBLE, b.fNameLayout.visibility)
        assertEquals(View.GONE, b.passwordLayout.visibility)

        b.firstNameTextInputEditText.setText("Ben")
        b.lastNameTextInputEditText.setText("Carter")
        LoginSteps.tap(b.loginButton)
        // Once the names are sent, the set-password step shows and the login is already recorded:
        // a Bearer token, the access key, and a Crashlytics user id equal to the user name.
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
        // The second employee in the server's JSON now has the new password, so the set-password
        // call reached the server.
        assertEquals("ben456", StandIn.server.data.getAsJsonArray("employees")[1].asJsonObject["password"].asString)
        assertEquals("ACME", prefs.getString("USER_COMPANY", ""))
        assertEquals("Y", prefs.getString("viewPermission", ""))
        assertFalse(prefs.getBoolean("isMechanic", true))
        // Ticking North Depot stores key 10, and Room holds that division's vehicles T12 and T14
        // and forms 101 and 102.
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
        // The server's own message is toasted, the password field stays, no screen was started and
        // no token was stored.
        assertEquals("Invalid password.", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.binding.passwordLayout.visibility)
        assertNull(LoginSteps.routedTo(activity))
        assertEquals("", prefs.getString("user-token", ""))
    }

    @Test
    fun storedTokenRoutesAtOnceOrAsksForADivisionWhoseVehiclesAreGone() {
        LoginSteps.logIn()
        // A second launch with the token already stored goes straight to PreInspectionActivity
        // without any form step.
        assertEquals(PreInspectionActivity::class.java.name, LoginSteps.routedTo(LoginSteps.launch())!!.component!!.className)

        // forms stored, but the division's vehicles are gone: the division is asked for again
        DbManager.getRoomDbInstance(context)!!.vehicleDao().deleteAll()
        // With the vehicles deleted, the launch shows DivisionDialog again, and choosing South
        // Depot reloads vehicles C7 and C9.
        val again = LoginSteps.launch()
        val next = LoginSteps.pickDivisions(again, "South Depot")
        assertEquals(PreInspectionActivity::class.java.name, next.component!!.className)
        assertEquals(setOf("C7", "C9"), DbManager.getRoomDbInstance(context)!!.vehicleDao().getAllVehicles().map { it.vehicle_name }.toSet())
    }

    @Test
    fun expiredTokenLogsOut() {
        // commit writes the expired token synchronously, before the launch reads it.
        prefs.edit().putString("user-token", "Bearer expired").putString("viewPermission", "Y").commit()
        val activity = LoginSteps.launch()
        // waitFor polls until the server's expiry reply has been handled and its toast shown.
        StandIn.waitFor { ShadowToast.getTextOfLatestToast() == "Token has expired." }
        // Logout empties the token rather than removing it, restarts LoginActivity and finishes
        // this instance.
        assertEquals("", prefs.getString("user-token", null))
        assertEquals(LoginActivity::class.java.name, LoginSteps.routedTo(activity)!!.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun garbledDivisionAndFormRepliesNeitherCrashNorStopTheLogin() {
        val activity = LoginSteps.launch()
        // Swapped in after launch, so only login calls made from here on go through the garbling
        // interceptor.
        activity.networkAPI = garblingApi()
        garble = "GetVehicleDivisions"
        LoginSteps.enterUserAndPassword(activity, "1001", "drive123")
        LoginSteps.setUpdateTime()
        val progress = ShadowDialog.getLatestDialog()
        // Waits for one garbled reply and for the dialog opened after the time pick to close; the
        // wait times out unless the failure path dismisses it.
        StandIn.waitFor { garbled.get() == 1 && !progress.isShowing }
        assertNull(activity.supportFragmentManager.findFragmentByTag("DivisonAlertDialog"))

        // the user taps login again; now the forms come back garbled: the login goes on without them
        garble = "GetInspectionFormXml"
        LoginSteps.tap(activity.binding.loginButton)
        val next = LoginSteps.pickDivisions(activity, "North Depot", forms = 0)
        // Three garbled replies: the earlier division list plus two on the forms path, the only
        // path garbled now.
        StandIn.waitFor { garbled.get() == 3 }
        // The sleep lets outstanding work post its results, and idling the main looper then runs
        // them before the checks.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PreInspectionActivity::class.java.name, next.component!!.className)
        assertTrue(DbManager.getRoomDbInstance(context)!!.formDao().getAllForms().isEmpty())
    }

    @Test
    fun divisionDialogRebuiltAfterRotationKeepsItsDivisions() {
        // StandIn.logIn gets an empty division set and divisionKey is dropped, so the launch asks
        // for a division.
        StandIn.logIn("1001", "drive123", emptySet())
        prefs.edit().remove("divisionKey").commit()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        val controller = Robolectric.buildActivity(LoginActivity::class.java, main).setup()
        StandIn.waitFor { controller.get().supportFragmentManager.findFragmentByTag("DivisonAlertDialog")?.isResumed == true }

        // recreate runs a configuration change, and the fragment manager rebuilds DivisionDialog
        // in the new activity, found below by type.
        controller.recreate()
        val activity = controller.get()
        val rebuilt = activity.supportFragmentManager.fragments.filterIsInstance<DivisionDialog>().first()
        rebuilt.mBinding.submitButton.performClick()
        assertEquals("Please select at least one division", ShadowToast.getTextOfLatestToast())
        StandIn.waitFor { rebuilt.mBinding.rvDivision.childCount == 2 }
        val rows = rebuilt.mBinding.rvDivision
        (0 until rows.childCount).map { rows.getChildAt(it).findViewById<CheckBox>(R.id.textDivison) }
            .first { it.text == "North Depot" }.performClick()
        rebuilt.mBinding.submitButton.performClick()
        var next: Intent? = null
        // routedTo consumes started intents from the shadow's list, so the first match is kept
        // rather than looked up again.
        StandIn.waitFor { next = next ?: LoginSteps.routedTo(activity); next != null }
        assertEquals(PreInspectionActivity::class.java.name, next!!.component!!.className)
        assertEquals(setOf("10"), prefs.getStringSet("divisionKey", null))
        StandIn.waitFor { DbManager.getRoomDbInstance(context)!!.formDao().getAllForms().size == 2 }
    }

    /** Replies to paths that contain this come back as a page that is not JSON. */
    @Volatile private var garble = ""
    private val garbled = AtomicInteger()

    /** The app's API against the stand-in, garbling replies as [garble] says. */
    private fun garblingApi(): API = Retrofit.Builder()
        .baseUrl(System.getProperty("dvi.api.url")!!)
        .addConverterFactory(GsonConverterFactory.create())
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            val reply = chain.proceed(chain.request())
            if (garble.isEmpty() || !chain.request().url().encodedPath().contains(garble, true)) reply
            else {
                reply.close()
                garbled.incrementAndGet()
                // newBuilder keeps the status and headers and replaces only the body, so Gson
                // conversion of the reply fails.
                reply.newBuilder().body(ResponseBody.create(MediaType.parse("text/html"), "<html>Service unavailable</html>")).build()
            }
        }.build())
        .build().create(API::class.java)
}
