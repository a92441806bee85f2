package com.pelnerel.dvi

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.pelnerel.dvi.database.DbManager
import com.pelnerel.dvi.models.FormsListModel
import com.pelnerel.dvi.models.MasterDataModel
import com.pelnerel.dvi.network.API
import com.pelnerel.dvi.network.RetrofitClient
import com.pelnerel.dvi.utils.CommonFun
import com.pelnerel.dvi.utils.HelperUtils
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The mechanic's tests' host setup, and the logged-in state LoginActivity leaves behind, set up
 * through the app's own calls.
 */
object MechanicSteps {
    val context: Context get() = ApplicationProvider.getApplicationContext()
    val prefs: SharedPreferences get() = context.getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE)

    private val settings = listOf("dvi.api.url", "dvi.s3.endpoint", "dvi.probe.host", "dvi.probe.port")
    private var savedSettings: List<String?> = emptyList()
    private var jvmApi: API? = null

    /**
     * For @Before: the stand-in with its data file's data, a new database, and the host made to
     * behave as a device does (see below).
     */
    fun start() {
        // The settings are JVM-wide, but each Robolectric sandbox (a test with another
        // GraphicsMode or Config) starts its own StandIn.server; they point at this sandbox's one
        // until stop().
        val base = "http://127.0.0.1:${StandIn.server.port}"
        savedSettings = settings.map { System.getProperty(it) }
        settings.zip(listOf("$base/ServiceApi/api/", base, "127.0.0.1", StandIn.server.port.toString()))
            .forEach { (key, value) -> System.setProperty(key, value) }
        StandIn.reset()
        DbManager.setDbInstance(null)
        forgetFileProviderRoots()
        repliesOnMainThread(true)
    }

    /** For @After: undoes start(). */
    fun stop() {
        repliesOnMainThread(false)
        forgetFileProviderRoots()
        settings.zip(savedSettings).forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }
    }

    /**
     * On Android, Retrofit runs a call on OkHttp's threads and posts its reply to the main thread;
     * on the JVM the reply stays on OkHttp's thread. While on, RetrofitClient.instance is the same
     * API with Android's reply executor, so replies reach the main looper (StandIn.waitFor runs
     * it) after what the app posted before them, as on a device.
     */
    private fun repliesOnMainThread(on: Boolean) {
        val lazy = RetrofitClient::class.java.getDeclaredField("instance\$delegate").apply { isAccessible = true }.get(null)
        val value = lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }
        val jvm = jvmApi ?: RetrofitClient.instance.also { jvmApi = it }
        if (!on) return value.set(lazy, jvm)
        val okHttp = RetrofitClient::class.java.getDeclaredField("okHttp").apply { isAccessible = true }.get(RetrofitClient) as OkHttpClient
        val main = Handler(Looper.getMainLooper())
        value.set(lazy, Retrofit.Builder().baseUrl(System.getProperty("dvi.api.url")!!)
            .addConverterFactory(GsonConverterFactory.create()).client(okHttp)
            .callbackExecutor { main.post(it) }.build().create(API::class.java))
    }

    /** FileProvider keeps the first test's storage roots in a static; each test has its own. */
    private fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /** Logs in (the mechanic by default) and stores what LoginActivity.updateUI/checkUserPermission store. */
    fun logIn(pno: String = "2001", password: String = "fixit42") {
        val login = RetrofitClient.instance.executeEmployeeLogin(
            hashMapOf("company" to "ACME", "pno" to pno, "FirstName" to "", "LastName" to "", "password" to password)
        ).execute().body()!!.string()
        val data = JSONObject(login).getJSONObject("data")
        val aws = data.getJSONObject("awsCredentials")
        val token = "Bearer " + data.getString("token_Key")
        val permission = JSONObject(
            RetrofitClient.instance.getUserPermission(token, data.getString("userPid")).execute().body()!!.string()
        ).getJSONObject("data")
        prefs.edit().putBoolean("USER_LOGGED_IN", true).putString("USER_COMPANY", "ACME")
            .putString("user-token", token).putString("User_Name", data.getString("userFullName"))
            .putString("User_Id", pno).putString("User_pid", data.getString("userPid"))
            .putString("user-aws-token", aws.getString("secretKey")).putString("user-aws-key", aws.getString("accessKey"))
            .putString("viewPermission", permission.getString("isView"))
            .putBoolean("isMechanic", permission.getString("isMechanic") == "Y")
            .putStringSet("divisionKey", setOf("10")).putString("updateTime", "7:30 AM")
            .commit()
    }

    /** Vehicles of the stored divisions and the active forms into Room, as login does. */
    fun loadVehiclesAndForms() {
        var master: String? = null
        HelperUtils.getFetchMasterDataAPI(context, false) { _, body -> master = body }
        StandIn.waitFor { master != null }
        var saved = false
        CommonFun.saveVehiclesDataInDB(Gson().fromJson(master, MasterDataModel::class.java), context, false) { ok, _ -> saved = ok }
        check(saved)
        var list: String? = null
        HelperUtils.getInspectionsFormsList(context) { _, _, body -> list = body }
        StandIn.waitFor { list != null }
        val forms: List<FormsListModel> = Gson().fromJson(list, FormsListTypeToken().type)
        var stored = 0
        HelperUtils.getInspectionForm(context, forms) { ok, _ -> if (ok) stored++ }
        StandIn.waitFor { stored == forms.count { it.active == "Y" } }
    }

    /** The vehicle the mechanic picked (VehicleInspectionDialog stores these). */
    fun pickVehicle(id: String, name: String) {
        prefs.edit().putString("vehicle_id", id).putString("vehicle_name", name).commit()
    }
}
