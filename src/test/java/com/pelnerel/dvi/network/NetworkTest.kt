/*
 * Logs in, then pulls forms from the server into Room, through the same HelperUtils calls the app
 * uses. StandIn.start() runs before each test. The first test reads the login token and saves it
 * in the "dvi-prefs" preferences as a "Bearer" value. It then fetches the form list and asks for
 * every form in it. StandIn.waitFor blocks until the callbacks have filled the captured variables,
 * and only then do the Room checks run. The second test checks only the reply text of a refused
 * login.
 */
package com.pelnerel.dvi.network

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.pelnerel.dvi.FormsListTypeToken
import com.pelnerel.dvi.StandIn
import com.pelnerel.dvi.database.DbManager
import com.pelnerel.dvi.models.FormsListModel
import com.pelnerel.dvi.utils.HelperUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() {
        StandIn.start()
    }

    /**
     * execute() runs the call synchronously and the raw body is parsed as JSON, so an empty or
     * non-JSON reply fails the test with an exception, not an assertion.
     */
    private fun login(password: String) = JSONObject(
        RetrofitClient.instance.executeEmployeeLogin(
            hashMapOf("company" to "ACME", "pno" to "1001", "FirstName" to "", "LastName" to "", "password" to password)
        ).execute().body()!!.string()
    )

    @Test
    fun formsComeFromTheServerIntoRoom() {
        // Only a login reply whose data object carries token_Key gets past this line; otherwise
        // getJSONObject or getString throws.
        val token = login("drive123").getJSONObject("data").getString("token_Key")
        context.getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE).edit()
            .putString("user-token", "Bearer $token").commit()

        var list: String? = null
        // The callback's third argument is the reply body as text; it is kept as is and parsed
        // with Gson once waitFor sees it set.
        HelperUtils.getInspectionsFormsList(context) { _, _, body -> list = body }
        StandIn.waitFor { list != null }
        val forms: List<FormsListModel> = Gson().fromJson(list, FormsListTypeToken().type)
        var stored = 0
        // Only successful callbacks are counted, so reaching 2 means two forms were fetched and
        // stored.
        HelperUtils.getInspectionForm(context, forms) { success, _ -> if (success) stored++ }
        // the inactive form is not asked for
        StandIn.waitFor { stored == 2 }

        val db = DbManager.getRoomDbInstance(context)!!
        assertEquals(setOf("101", "102"), db.formDao().getAllForms().map { it.form_id }.toSet())
        // getFormId takes a vehicle type id, so this checks that the form stored for vehicle type
        // 1 is "101".
        val boxTruckForm = db.formDao().getFormId(1)
        assertEquals("101", boxTruckForm.form_id)
        assertEquals(2, db.formDetailsDao().getFormPages(boxTruckForm.id!!).size)
    }

    @Test
    fun wrongPasswordIsRefused() {
        val reply = login("not-the-password")
        // Any non-zero responseType counts as a refusal here.
        assertNotEquals(0, reply.getInt("responseType"))
        assertEquals("Invalid password.", reply.getString("message"))
    }
}
