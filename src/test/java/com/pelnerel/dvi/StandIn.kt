package com.pelnerel.dvi

import android.content.Context
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.pelnerel.dvi.database.DbManager
import com.pelnerel.dvi.models.FormsListModel
import com.pelnerel.dvi.models.MasterDataModel
import com.pelnerel.dvi.network.RetrofitClient
import com.pelnerel.dvi.utils.CommonFun
import com.pelnerel.dvi.utils.HelperUtils
import dvistub.DviServer
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Paths

/**
 * The stand-in server (stubs/server), started once for each Robolectric sandbox, and the host's
 * part of a device: RetrofitClient keeps the base URL it is first built with.
 */
object StandIn {
    val server: DviServer by lazy {
        // On a device Retrofit posts replies to the main thread; it picks that platform by the VM's name
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        Class.forName("retrofit2.Platform", true, StandIn::class.java.classLoader)
        System.setProperty("java.vm.name", vm)
        DviServer(Paths.get("stubs/server/data"), 0).also { it.start(); pointSettings(it) }
    }

    private fun pointSettings(server: DviServer) {
        val base = "http://127.0.0.1:${server.port}"
        System.setProperty("dvi.api.url", "$base/ServiceApi/api/")
        System.setProperty("dvi.s3.endpoint", base)
        System.setProperty("dvi.probe.host", "127.0.0.1")
        System.setProperty("dvi.probe.port", server.port.toString())
    }

    /**
     * For @Before: this sandbox's server with its data file's data and empty S3, the settings
     * pointed at it (they are JVM-wide), a new database, and FileProvider's static roots dropped
     * (they keep an earlier test's files dir).
     */
    fun start() {
        pointSettings(server)
        reset()
        DbManager.setDbInstance(null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /** Puts the server's data back as its data file has it, and empties its S3. */
    fun reset() {
        val fresh = JsonParser.parseString(File("stubs/server/data/dvi.json").readText()).asJsonObject
        synchronized(server.data) {
            server.data.keySet().toList().forEach { server.data.remove(it) }
            fresh.entrySet().forEach { server.data.add(it.key, it.value) }
        }
        server.s3.clear()
    }

    /** Logs in and stores what LoginActivity.updateUI, checkUserPermission and the time picker store. */
    fun logIn(pno: String, password: String, divisions: Set<String>) {
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE)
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
            .putStringSet("divisionKey", divisions).putString("updateTime", "7:30 AM")
            .commit()
    }

    /** Vehicles of the stored divisions and the active forms into Room, as login does. */
    fun loadVehiclesAndForms() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        var master: String? = null
        HelperUtils.getFetchMasterDataAPI(context, false) { _, body -> master = body }
        waitFor { master != null }
        var saved = false
        CommonFun.saveVehiclesDataInDB(Gson().fromJson(master, MasterDataModel::class.java), context, false) { ok, _ -> saved = ok }
        check(saved)
        var list: String? = null
        HelperUtils.getInspectionsFormsList(context) { _, _, body -> list = body }
        waitFor { list != null }
        val forms: List<FormsListModel> = Gson().fromJson(list, FormsListTypeToken().type)
        var stored = 0
        HelperUtils.getInspectionForm(context, forms) { ok, _ -> if (ok) stored++ }
        waitFor { stored == forms.count { it.active == "Y" } }
    }

    /** Runs the main looper until the condition holds: replies arrive from OkHttp's threads. */
    fun waitFor(seconds: Int = 15, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
