/*
 * Drives sign-in and the setup that follows it. A stored token skips the form and goes straight to
 * routing. Otherwise the company, username, optional name and password fields are revealed step by
 * step as login replies arrive. After login, the user's permission is fetched, divisions and their
 * vehicles are loaded into Room, and inspection forms are compared with stored versions and
 * downloaded. The user is then sent to PreInspectionActivity or LoginAs. All steps share state
 * through the "dvi-prefs" SharedPreferences and through loginResponse, while a Play in-app update
 * check runs on create and resume.
 */
package com.pelnerel.dvi

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult.RESULT_IN_APP_UPDATE_FAILED
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.setCustomKeys
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelnerel.dvi.autoUpdate.AutoUpdateManager
import com.pelnerel.dvi.database.DbManager
import com.pelnerel.dvi.database.entity.VehicleType
import com.pelnerel.dvi.database.entity.Vehicles
import com.pelnerel.dvi.databinding.ActivityLoginBinding
import com.pelnerel.dvi.fragments.AboutDialog
import com.pelnerel.dvi.fragments.DivisionDialog
import com.pelnerel.dvi.models.FormsListModel
import com.pelnerel.dvi.models.MasterDataModel
import com.pelnerel.dvi.network.API
import com.pelnerel.dvi.network.NetworkCallManager
import com.pelnerel.dvi.network.RetrofitClient
import com.pelnerel.dvi.utils.CommonFun.getProgressDialog
import com.pelnerel.dvi.utils.CommonFun.isInternetConnected
import com.pelnerel.dvi.utils.CommonFun.isTablet
import com.pelnerel.dvi.utils.CommonFun.logout
import com.pelnerel.dvi.utils.CommonFun.manageResponseCode
import com.pelnerel.dvi.utils.CommonFun.showMessage
import com.pelnerel.dvi.utils.Dialogs
import com.pelnerel.dvi.utils.ImagePickerUtils

import java.io.IOException
import java.lang.reflect.Type

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The non-private members updateUI, getDivisionAPI, getFetchMasterDataAPI, saveVehiclesDataInDB
 * and getInspectionsFormsList are the entry points other classes can call on this activity.
 */
class LoginActivity : AppCompatActivity() {

    lateinit var responseData : String
    lateinit var binding : ActivityLoginBinding
    /**
     * Opened in onCreate before any branch reads it. Every later step stores and reads token,
     * company, division set, view permission and mechanic flag here, so nothing may use it before
     * onCreate.
     */
    lateinit var sharedPref : SharedPreferences
    /**
     * Set from RetrofitClient.instance in onCreate. The calls below that use !! rely on that
     * having happened.
     */
    var networkAPI: API? = null

    /**
     * Taken from USER_COMPANY when one is stored, otherwise from the company field when login is
     * tapped. It stays empty until one of those happens.
     */
    var companyName : String = ""
    /**
     * Raw text of the data array from the last forms list reply, parsed with Gson right after it
     * is read.
     */
    var formsListResponse : String? = null
    /**
     * Body of the last permission reply. It stays null until checkUserPermission gets one, and
     * while null routeByRole falls back to the stored isMechanic flag.
     */
    var loginResponse : String? = null
    var masterDataResponse: String? = null
    var divisonDataResponse : String? = null

    /**
     * When set, it is dismissed once vehicles have been saved in saveVehiclesDataInDB.
     */
    var divisionDialog: DivisionDialog? = null
    private val TAG = "GooglePlayStore"
    /**
     * Request code passed to startUpdateFlowForResult. onActivityResult matches it to handle the
     * update outcome.
     */
    private val UpdateRequest: Int = 1771
    var appUpdateManager: AppUpdateManager? = null
    /**
     * Registered in onCreate and unregistered in onDestroy. A DOWNLOADED update is offered for
     * install twice, through an indefinite snackbar and through a dialog, and both call
     * completeUpdate. A FAILED install only shows a message, and every other status is ignored.
     */
    private val listener = InstallStateUpdatedListener { state ->
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            Log.d(TAG, "An update has been downloaded")
            val snackbar = Snackbar.make(findViewById(android.R.id.content), "App downloaded. Click to install now", Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction("Install") { appUpdateManager!!.completeUpdate() }
            snackbar.setActionTextColor(resources.getColor(android.R.color.holo_red_light))
            snackbar.show()

            Dialogs.genericDialog(this@LoginActivity, "App Update", "Click OK to install app update") {
                appUpdateManager?.completeUpdate()
            }

        } else if (state.installStatus() == InstallStatus.FAILED) {
            showMessage(this@LoginActivity, "Update Failed")
        }
    }

    /**
     * Order matters here. The binding is inflated before any view is touched, and prefs and
     * networkAPI are set before the token check reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Phones are locked to portrait while tablets keep free rotation. onConfigurationChanged
        // repeats the same check.
        if(!isTablet(this@LoginActivity)){
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        ImagePickerUtils.checkCameraPermission(this)

        sharedPref = getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE)
        networkAPI = RetrofitClient.instance
        // A stored company hides the company field. Login then reuses companyName, and the click
        // handler skips the company check because the layout is not visible.
        if((sharedPref.getString("USER_COMPANY", "")!!).length > 0){
            companyName = sharedPref.getString("USER_COMPANY", "")!!
            binding.textInputLayout.visibility = View.GONE
            binding.usernameTextInputEditText.setText("")
        }

        // A stored token means an earlier login succeeded. Example: token set, no divisionKey and
        // viewPermission "Y" fetches the division list. Token set, no divisionKey and any other
        // viewPermission routes straight by isMechanic. With a divisionKey and view permission, an
        // empty vehicle table forces a new division choice.
        val token = sharedPref.getString("user-token", "")!!
        if (token.length > 0) {
            if (sharedPref.getStringSet("divisionKey", null) == null) {
                if(sharedPref.getString("viewPermission", "").equals("Y", ignoreCase = true)){
                    getDivisionAPI()
                } else {
                    if(!sharedPref.getBoolean("isMechanic", false)){
                        startActivity(Intent(this@LoginActivity, PreInspectionActivity::class.java))
                    } else {
                        startActivity(Intent(this@LoginActivity, LoginAs::class.java))
                    }
                    // finishAffinity closes this task's activities but does not leave onCreate, so
                    // the listener and update setup below still run.
                    finishAffinity()
                }
            } else{
                if(sharedPref.getString("viewPermission", "").equals("Y", ignoreCase = true)){
                    // A null database and an empty list both count as no vehicles.
                    val vehiclesList =  DbManager.getRoomDbInstance(this@LoginActivity)?.vehicleDao()?.getAllVehicles()
                    if (vehiclesList.isNullOrEmpty()) {
                        showMessage(this@LoginActivity, "No Vehicles in this Division.Please select another Division.")
                        getDivisionAPI()
                    } else {
                        if(!sharedPref.getBoolean("isMechanic", false)){
                            startActivity(Intent(this@LoginActivity, PreInspectionActivity::class.java))
                        } else {
                            startActivity(Intent(this@LoginActivity, LoginAs::class.java))
                        }
                        finishAffinity()
                    }

                } else{
                    if(!sharedPref.getBoolean("isMechanic", false)){
                        startActivity(Intent(this@LoginActivity, PreInspectionActivity::class.java))
                    } else {
                        startActivity(Intent(this@LoginActivity, LoginAs::class.java))
                    }
                    finishAffinity()
                }
            }
        }

        //checking internet connection
        if(!isInternetConnected(this@LoginActivity)){
            Toast.makeText(this@LoginActivity, "Check internet connection", Toast.LENGTH_SHORT).show()
        }

        // The checks run in order and stop at the first failure. Fields whose layout is hidden are
        // not required, so one button serves the username-only step as well as the name and
        // password steps that updateUI reveals.
        binding.loginButton.setOnClickListener {
            if (!isInternetConnected(this)) {
                showMessage(this, getString(R.string.networkSettingMessage))
            }
            else{
                if (binding.textInputLayout.visibility == View.VISIBLE && binding.companyTextInputEditText.text.toString().trim().isEmpty()) {
                    showMessage(this, "Please enter company name")
                }
                else if(binding.usernameTextInputEditText.text.toString().trim().isEmpty()){
                    showMessage(this, "Please enter username")
                }
                else if (binding.fNameLayout.visibility == View.VISIBLE && binding.firstNameTextInputEditText.text.toString().isEmpty()){
                    showMessage(this, "Please enter first name")
                }
                else if (binding.lNameLayout.visibility == View.VISIBLE && binding.lastNameTextInputEditText.text.toString().isEmpty()){
                    showMessage(this, "Please enter last name")
                }
                else if (binding.passwordLayout.visibility == View.VISIBLE && binding.passwordTextInputEditText.text.toString().trim().isEmpty()){
                    showMessage(this, "Please enter password")
                }
                else{
                    // While the company field is shown, its text is sent on every tap; a hidden
                    // field keeps the stored company.
                    if(binding.textInputLayout.visibility == View.VISIBLE){
                        companyName = binding.companyTextInputEditText.text.toString().trim()
                    }
                    // Hidden fields still send whatever text they hold. An empty password is what
                    // marks the first, username-only request.
                    callEmployeeLogin(
                        companyName,
                        binding.usernameTextInputEditText.text.toString().trim(),
                        binding.passwordTextInputEditText.text.toString().trim(),
                        binding.firstNameTextInputEditText.text.toString().trim(),
                        binding.lastNameTextInputEditText.text.toString().trim())
                }
            }
        }
        // Both values are trimmed before comparing, so surrounding spaces never cause a mismatch.
        // The request uses the token that updateUI stored from the earlier login reply.
        binding.setpasswordButton.setOnClickListener {
            if (binding.passwordTextInputEditText.text.toString().trim().isEmpty()) {
                showMessage(this, "Please enter new password")
            }
            else if (binding.confirmPassTextInputEditText.text.toString().trim().isEmpty()){
                showMessage(this, "Please enter confirm password")
            }
            else if (binding.passwordTextInputEditText.text.toString().trim() != binding.confirmPassTextInputEditText.text.toString().trim()){
                showMessage(this, "Passwords mismatch")
            }
            else{
                setEmployeePassword(
                    companyName,
                    binding.usernameTextInputEditText.text.toString().trim(),
                    binding.passwordTextInputEditText.text.toString().trim())
            }
        }

        // Bypasses password setup and goes straight into the permission and setup chain.
        binding.skipButton.setOnClickListener {
            checkUserPermission()
        }

        // The install listener is registered before the first update check starts.
        appUpdateManager = AppUpdateManagerFactory.create(applicationContext)
        appUpdateManager?.registerListener(listener)
        checkPlayStoreUpdate()
    }

    // Resumes an immediate update flow that is already in progress
    override fun onResume() {
        super.onResume()
        // appUpdateManager is created in onCreate, which runs before the first onResume, so this
        // check runs on every return to the screen.
        appUpdateManager?.appUpdateInfo?.addOnSuccessListener { appUpdateInfo ->
            if(appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS){
                Log.e(TAG, "Update Resumed")
                appUpdateManager?.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this ,UpdateRequest)
            }
        }
    }

    //Google Play Store App Update Part
    private fun checkPlayStoreUpdate(){
        // An update starts the flow only when it is available and allows the IMMEDIATE type. Any
        // other case is logged as no update, and the flow's outcome arrives in onActivityResult
        // under UpdateRequest.
        val appUpdateInfoTask = appUpdateManager?.appUpdateInfo
        Log.e(TAG,"Checking Google In App updates")

        appUpdateInfoTask?.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)){
                Log.e(TAG, "Update available")
                appUpdateManager?.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this ,UpdateRequest)
            } else {
                Log.e(TAG, "No Update available")
            }
            Log.e(TAG,"App info--V${appUpdateInfo.availableVersionCode()}")
        }
    }

    /**
     * Sends company, username and the new password together with the stored token. Without a
     * connection nothing is sent, and no message is shown here.
     */
    private fun setEmployeePassword(company: String, username: String, password: String) {
        if(isInternetConnected(this@LoginActivity)) {
            val dialog = getProgressDialog(this@LoginActivity)
            dialog.setMessage("Setting Password...")
            dialog.show()
            val params = HashMap<String, String>()
            params["company"] = company
            params["pno"] = username
            params["password"] = password
            networkAPI!!.setEmployeePassword(
                sharedPref.getString("user-token", ""),
                params
            ).enqueue(setEmployeePasswordCallback(dialog, this))
        }
    }

    /**
     * All five params are always sent, empty or not. An empty password changes only the dialog
     * text here, and the reply goes to callEmployeeLoginCallback along with the dialog.
     */
    private fun callEmployeeLogin(company: String, username: String, password: String, fName: String, lName: String) {
        if(isInternetConnected(this@LoginActivity)) {
            val dialog = getProgressDialog(this@LoginActivity)
            dialog.setMessage(if(password.isEmpty()) "Checking User..." else "Logging in...")
            dialog.show()
            val params = HashMap<String, String>()
            params["company"] = company
            params["pno"] = username
            params["FirstName"] = fName
            params["LastName"] = lName
            params["password"] = password
            networkAPI?.executeEmployeeLogin(
                params)?.enqueue(callEmployeeLoginCallback(dialog, this))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.login_menu, menu)
        return true
    }

    /**
     * Reset calls logout and About shows AboutDialog. Any other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.itemReset -> {
                logout(this)
                true
            }
            R.id.itemAbout -> {
                AboutDialog.newInstance(this).show(supportFragmentManager, "About")
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Parses a login or password-set reply. Any JSON problem, such as bad text or a missing
     * responseType, message or boolean flag, throws into the final catch. That catch only prints
     * the trace, so the screen stays as it was.
     */
    @SuppressLint("CommitPrefEdits")
    fun updateUI(response: String) {
        try {
            val jsonObject = JSONObject(response)
            jsonObject.getInt("responseType").let {
                if(NetworkCallManager.handleResponse(it) == NetworkCallManager.ResponseType.SUCCESS){

                    val message = jsonObject.getString("message")
                    // A password-set reply is recognised only by its message text. The data object
                    // below is still processed after checkUserPermission has been started.
                    if(message.contains("Password updated successfully.")){
                        showMessage(this,message)
                        checkUserPermission()
                    }

                    // token_Key is read with optString, so a missing key yields "" and the session
                    // block below is skipped.
                    val dataObject = jsonObject.optJSONObject("data")
                    if(dataObject != null) {
                        val token_key = dataObject.optString("token_Key")
                        val userFullName = dataObject.optString("userFullName")
                        val userPid = dataObject.optString("userPid")


                        // The token is stored with a "Bearer " prefix because every later request
                        // passes the stored string unchanged. USER_COMPANY is written only while
                        // the company field is visible, since a hidden field means it is already
                        // stored.
                        if (token_key.isNotEmpty()) {
                            sharedPref.edit().putBoolean("USER_LOGGED_IN", true).apply()
                            if (binding.textInputLayout.visibility == View.VISIBLE) {
                                sharedPref.edit().putString(
                                    "USER_COMPANY",
                                    binding.companyTextInputEditText.text.toString().trim()
                                ).apply()
                            }
                            sharedPref.edit().putString("user-token", "Bearer $token_key")
                                .apply()
                            sharedPref.edit().putString("User_Name", userFullName).apply()
                            sharedPref.edit().putString(
                                "User_Id",
                                binding.usernameTextInputEditText.text.toString().trim()
                            ).apply()
                            sharedPref.edit().putString("User_pid", userPid.toString()).apply()
                            // Reads USER_COMPANY back from prefs, so a company written just above
                            // is included in the keys.
                            FirebaseCrashlytics.getInstance().setCustomKeys {
                                key("Company", sharedPref.getString("USER_COMPANY", "") ?: "")
                                key("UserName", userFullName)
                                key(
                                    "UserID",
                                    binding.usernameTextInputEditText.text.toString().trim()
                                )
                            }

                            FirebaseCrashlytics.getInstance().setUserId(
                                binding.usernameTextInputEditText.text.toString().trim()
                            )
                        }

                        // Both values are written only when awsCredentials is a JSON object.
                        // Missing inner fields are stored as empty strings by optString.
                        if (dataObject.has("awsCredentials")) {
                            val awsCredentials = dataObject.optJSONObject("awsCredentials")
                            if (awsCredentials != null) {
                                sharedPref.edit()
                                    .putString("user-aws-token", awsCredentials.optString("secretKey"))
                                    .apply()
                                sharedPref.edit()
                                    .putString("user-aws-key", awsCredentials.optString("accessKey"))
                                    .apply()
                            }
                        }

                        // The two flags pick the next step, so successive taps walk the user from
                        // username to names or password and then on to checkUserPermission. A
                        // missing isPasswordSet throws and ends in the catch.
                        if (dataObject.has("canSetPassword")) {
                            if (dataObject.getBoolean("canSetPassword")) {
                                if (dataObject.getBoolean("isPasswordSet")) {
                                    // The first reply reveals the password field and relabels the
                                    // button. The reply to the next tap, which carries a password,
                                    // finds the field visible and moves on.
                                    if (binding.passwordLayout.visibility == View.GONE) {
                                        binding.passwordLayout.visibility = View.VISIBLE
                                        binding.loginButton.text = "LOGIN"
                                    } else {
                                        checkUserPermission()
                                    }
                                } else {
                                    // Without token_Key the name fields stay shown. With it they
                                    // are replaced by the new and confirm password fields and the
                                    // set-password button, while the username stays locked.
                                    getFirstAndLastNameFields()
                                }
                                if (dataObject.has("token_Key") && !dataObject.getBoolean("isPasswordSet")) {
                                    binding.usernameLayout.isEnabled = false
                                    binding.fNameLayout.visibility = View.GONE
                                    binding.lNameLayout.visibility = View.GONE
                                    binding.passwordLayout.visibility = View.VISIBLE
                                    binding.confirmPassLayout.visibility = View.VISIBLE
                                    binding.loginButton.visibility = View.GONE
                                    binding.setPassBtnLyt.visibility = View.VISIBLE
                                }
                            } else if (!dataObject.getBoolean("canSetPassword")) {
                                if (dataObject.getBoolean("isPasswordSet")) {
                                    if (binding.passwordLayout.visibility == View.GONE) {
                                        binding.passwordLayout.visibility = View.VISIBLE
                                        binding.loginButton.text = "LOGIN"
                                    } else {
                                        checkUserPermission()
                                    }
                                } else {
                                    // Hidden name fields mean this reply answers the username-only
                                    // step, so they are shown. Visible ones mean it answers the
                                    // tap that sent the names, so setup continues.
                                    if (binding.fNameLayout.visibility == View.GONE) {
                                        getFirstAndLastNameFields()
                                    } else {
                                        checkUserPermission()
                                    }
                                }
                            }
                        }
                    }

                } else {
                    // A non-success reply shows the server's message. A reply without one throws
                    // and is only printed.
                    val alertMessage = jsonObject.getString("message")
                    showMessage(this, alertMessage)
                }
            }
        } catch (exception: java.lang.Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Disabling the company and username layouts keeps the values accepted in the previous step
     * fixed while the names are entered.
     */
    private fun getFirstAndLastNameFields(){
        binding.textInputLayout.isEnabled = false
        binding.usernameLayout.isEnabled = false
        binding.fNameLayout.visibility = View.VISIBLE
        binding.firstNameTextInputEditText.requestFocus()
        binding.lNameLayout.visibility = View.VISIBLE
        binding.loginButton.text = "LOGIN"
    }

    /**
     * Fetches the permission with the stored token and User_pid. It keeps the body in
     * loginResponse for routeByRole, then picks the next setup step from prefs.
     */
    private fun checkUserPermission(){
        showMessage(this, "Welcome to DVI")
        networkAPI?.getUserPermission(sharedPref.getString("user-token", ""),sharedPref.getString("User_pid", ""))?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        try {
                            loginResponse = response.body()!!.string()

                            // responseType 0 stores data.isView as viewPermission, 5 forces "N",
                            // and any other type keeps the previous value. The comparison matches
                            // only when the JSON number is parsed as an Int.
                            val responseType = JSONObject(loginResponse!!).get("responseType")
                            if (responseType == 0){
                                val per = JSONObject(loginResponse!!).getJSONObject("data")
                                val view = per.get("isView") as String
                                sharedPref.edit().putString("viewPermission", view).apply()
                            }
                            else if (responseType == 5){
                                sharedPref.edit().putString("viewPermission", "N").apply()
                            }

                            // An empty updateTime opens AutoUpdateManager's time picker instead,
                            // and none of the division or forms steps start here.
                            val updateTime = sharedPref.getString("updateTime","")
                            if(!updateTime.isNullOrEmpty()) {
                                // With no saved division and view permission, the division list is
                                // fetched. Otherwise the user is told no division is allotted and
                                // is logged out on confirming.
                                if (sharedPref.getStringSet("divisionKey", null) == null) {
                                    if(sharedPref.getString("viewPermission", "").equals("Y", ignoreCase = true)){
                                        getDivisionAPI()
                                    } else {
                                        Dialogs.genericDialog(this@LoginActivity, "Alert",
                                            "There is no division allotted to you. Please contact your administrator.") {
                                            logout(this@LoginActivity)
                                        }
                                    }
                                } else{
                                    // With saved divisions and view permission, forms are checked
                                    // only when vehicles are stored, and an empty table shows a
                                    // message and stops. Without view permission, forms are
                                    // checked directly.
                                    if(sharedPref.getString("viewPermission", "").equals("Y", ignoreCase = true)){
                                        val vehiclesList = DbManager.getRoomDbInstance(this@LoginActivity)?.vehicleDao()?.getAllVehicles()
                                        if (vehiclesList.isNullOrEmpty()) {
                                            showMessage(this@LoginActivity, "No Vehicles in this Division.Please select another Division.")
                                        } else {
                                            getInspectionsFormsList()
                                        }

                                    } else{
                                        getInspectionsFormsList()
                                    }
                                }
                            } else {
                                AutoUpdateManager.getInstance(this@LoginActivity)?.showTimePicker(this@LoginActivity,
                                    fetchTimeAction(this@LoginActivity))
                            }

                        } catch (exception: IOException) {
                            exception.printStackTrace()
                        }
                    }

                } else {
                    // Non-2xx codes go to manageResponseCode, and no further step runs.
                    manageResponseCode(this@LoginActivity, response.code())
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                // A transport failure shows the throwable's message, and no step continues.
                showMessage(this@LoginActivity, t.message, true)
            }
        })
    }

    private fun getNewDivison() {
        if(isInternetConnected(this@LoginActivity)) {
            val dialog = getProgressDialog(this@LoginActivity)
            dialog.setMessage("Getting Divison list...")
            dialog.show()

            val call = networkAPI!!.getDivisonlist(
                sharedPref.getString("user-token", "")
            )
            call.enqueue(newDivisionListCallback(dialog, this))
        }
    }

    /**
     * Compares the server's form list with forms stored in Room and downloads only what is new or
     * newer. With no stored forms it downloads the whole list. When nothing needs downloading it
     * routes the user on, and without a connection nothing happens.
     */
    internal fun getInspectionsFormsList() {
        if(isInternetConnected(this@LoginActivity)) {
            val dialog = getProgressDialog(this@LoginActivity)
            dialog.setMessage("Checking Form updates...")
            dialog.show()


            networkAPI?.getInspectionFormsList(sharedPref.getString("user-token", "")
            )?.enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    if(response.isSuccessful) {
                        if (response.body() != null) {
                            val jsonObject = JSONObject(response.body()!!.string())

                            // Gson needs the TypeToken to keep the list's element type at runtime.
                            val type: Type = object : TypeToken<List<FormsListModel?>?>() {}.type
                            formsListResponse = jsonObject.get("data").toString()

                            val formsList: List<FormsListModel> =
                                Gson().fromJson(formsListResponse, type)
                            println("Size " + formsList.size)

                            val storedForms = DbManager.getRoomDbInstance(this@LoginActivity)?.formDao()?.getAllForms()
                            // A null storedForms is not treated as empty. It falls into the
                            // comparison branch, where the inner loop is skipped, updatedForms
                            // stays empty, and the user is routed on.
                            if(storedForms != null && storedForms.isEmpty()) {
                                if(formsList.isEmpty()){
                                    showMessage(this@LoginActivity, "No forms available")
                                    dialog.dismiss()
                                } else {
                                    getInspectionForm(formsList)
                                }
                            } else {
                                // Example: the server has A v2 active "Y" and B v1 active "Y", and
                                // only A v1 is stored. A matches and 2 > 1, so (A, 1F, "Active")
                                // is added. B matches nothing and is added as (B, 1F, "NEW") at
                                // the last stored index. A newer stored form whose server active
                                // is not "Y" becomes "InActive".
                                val updatedForms = ArrayList<FormsListModel>()
                                for (i in formsList.indices) {
                                    if (storedForms != null) {
                                        for (j in storedForms.indices) {
                                            if (formsList.get(i).assessmentFormId == storedForms[j].form_id) {
                                                if(formsList.get(i).version > storedForms[j].version){
                                                    updatedForms.add(FormsListModel(formsList.get(i).assessmentFormId, 1F,
                                                        if(formsList.get(i).active == "Y") "Active" else "InActive"))

                                                    println("Needs Update >>" + formsList.get(i).assessmentFormId)
                                                    break
                                                } else {
                                                    println("Same version >>" + formsList.get(i).assessmentFormId)
                                                    break
                                                }
                                            } else if(j == storedForms.size-1){
                                                if(formsList.get(i).active == "Y") updatedForms.add(FormsListModel(formsList.get(i).assessmentFormId, 1F, "NEW"))
                                            }
                                        }
                                    }
                                }

                                if(updatedForms.isNotEmpty()) {
                                    //delete stored forms whose state is not NEW before downloading them again
                                    val roomDb = DbManager.getRoomDbInstance(this@LoginActivity)
                                    // "InActive" entries are deleted here and then skipped by
                                    // getInspectionForm, so a deactivated form leaves the device
                                    // without being downloaded again.
                                    for (option in updatedForms) {
                                        if(option.active != "NEW"){
                                            roomDb?.formDao()?.delete(option.assessmentFormId)
                                        }
                                    }

                                    getInspectionForm(updatedForms)

                                } else {
                                    Log.e("LoginActivity", "No Forms updates")
                                    // With no changes, routing uses loginResponse or the stored
                                    // mechanic flag.
                                    routeByRole()
                                }

                                dialog.dismiss()
                            }
                        }
                    } else {
                        manageResponseCode(this@LoginActivity, response.code())
                    }
                    dialog.dismiss()
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    dialog.dismiss()
                    showMessage(this@LoginActivity, t.message, true)
                }
            })

        }
    }

    /**
     * Enqueues one request per form whose active is neither "InActive" nor "N", each reporting to
     * inspectionFormCallback with the shared dialog. The dialog is dismissed and the user routed
     * when the loop reaches its last index, whether or not that form was requested.
     */
    private fun getInspectionForm(formsList: List<FormsListModel>) {
        val dialog = getProgressDialog(this@LoginActivity)

        if(isInternetConnected(this@LoginActivity)) {
            dialog.setMessage("Downloading Forms...")
            dialog.show()
            for (i in formsList.indices) {
                if(formsList[i].active != "InActive" && formsList[i].active!="N") {
                    networkAPI?.getInspectionForm(
                        sharedPref.getString("user-token", ""),
                        formsList[i].assessmentFormId
                    )?.enqueue(inspectionFormCallback(dialog, this))
                }
                if (i == formsList.size - 1){
                    dialog.dismiss()
                    routeByRole()
                }
            }
        } else {
            showMessage(this@LoginActivity, "Check internet connection")
        }
    }

    /**
     * loginResponse is empty when checkUserPermission has not stored a body in this activity. In
     * that case the stored isMechanic flag decides and finishAffinity clears the task. Otherwise
     * traverseActivity recomputes the flag from the reply.
     */
    private fun routeByRole() {
        if(loginResponse.isNullOrEmpty()) {
            if (!sharedPref.getBoolean("isMechanic", false)) {
                startActivity(Intent(this@LoginActivity, PreInspectionActivity::class.java))
            } else {
                startActivity(Intent(this@LoginActivity, LoginAs::class.java))
            }
            finishAffinity()
        } else {
            traverseActivity(loginResponse!!)
        }
    }

    /**
     * Requests the division list with the stored token. The reply goes to divisionListCallback
     * together with the progress dialog.
     */
    internal fun getDivisionAPI() {
        if(isInternetConnected(this@LoginActivity)) {
            val dialog = getProgressDialog(this@LoginActivity)
            dialog.setMessage("Getting Divison list...")
            dialog.show()

            val call = networkAPI!!.getDivisonlist(
                sharedPref.getString("user-token", "")
            )
            call.enqueue(divisionListCallback(dialog, this))
        }
    }

    /**
     * The ids are saved as divisionKey with commit, synchronously and before the request. This
     * lets onCreate and checkUserPermission see a chosen division even without a connection or if
     * the request fails. Duplicate ids collapse in the set, while the request sends the list as
     * given.
     */
    fun getFetchMasterDataAPI(divisionIds: List<String>) {
        val set = HashSet<String>()
        set.addAll(divisionIds)
        sharedPref.edit().putStringSet("divisionKey", set).commit()
        if(isInternetConnected(this@LoginActivity)) {
            val dialog = getProgressDialog(this@LoginActivity)
            dialog.setMessage("Getting Vehicles Data...")
            dialog.show()

            val call = networkAPI!!.getMasterData(
                sharedPref.getString("user-token", ""), divisionIds.toTypedArray())
            call.enqueue(masterDataCallback(dialog, this))
        }
    }

    /**
     * Replaces both vehicle tables with the reply, deleting the existing rows first so vehicles
     * from earlier divisions do not remain. A null or empty vehicle list leaves the tables
     * untouched, keeps the division dialog open and asks for another division. On success the
     * forms check follows.
     */
    internal fun saveVehiclesDataInDB(resultResponse : MasterDataModel) {

        if(!resultResponse.vehicles.isNullOrEmpty()) {
            val dialog = getProgressDialog(this@LoginActivity)
            dialog.setMessage("Inserting vehicles data in database...")
            dialog.show()


            val vehicleDao = (application as DVIApplication).db.vehicleDao()
            val vehicleTypeDao = (application as DVIApplication).db.vehicleTypeDao()

            vehicleDao.deleteAll()
            vehicleTypeDao.deleteAll()

            val vehicleTypeList = ArrayList<VehicleType>()
            for (v in resultResponse.vehicleTypes) {
                vehicleTypeList.add(VehicleType(0, v.id, v.description, 1,  null))
            }
            vehicleTypeDao.insertAll(vehicleTypeList)

            val vehicleList = ArrayList<Vehicles>()
            for (v in resultResponse.vehicles) {
                // Descriptions are made to contain the vehicle name. Example: name "T12" with
                // description "Tow truck" gives "T12,Tow truck", while "T12 Tow truck" is kept as
                // is.
                if (v.vehicleDescription.contains(v.vehicleName)) {
                    vehicleList.add(Vehicles(0, v.fkAssetTypeId, v.vehicleId, v.vehicleName, v.vehicleDescription,  1, null))
                }
                else
                {
                    vehicleList.add(Vehicles(0, v.fkAssetTypeId, v.vehicleId, v.vehicleName, v.vehicleName+","+v.vehicleDescription,  1, null))
                }

            }
            vehicleDao.insertAll(vehicleList)

            dialog.dismiss()
            divisionDialog?.dismiss()
            getInspectionsFormsList()
        } else {
            showMessage(this@LoginActivity, "No Vehicles in this Division.Please select another Division.")
        }

    }

    /**
     * Only responseType 0 with data.isMechanic equal to "Y" marks a mechanic, and every other
     * reply stores false. The saved flag is what onCreate and routeByRole read on later runs.
     * Unlike the other routes, this one ends with finish rather than finishAffinity.
     */
    private fun traverseActivity(permissionResponse: String) {

        val responseType = JSONObject(permissionResponse).get("responseType")
        if (responseType == 0){
            val isMechanic = JSONObject(permissionResponse).getJSONObject("data").get("isMechanic")
            if (isMechanic == "Y" ){
                sharedPref.edit().putBoolean("isMechanic", true).apply()
                startActivity(Intent(this@LoginActivity, LoginAs::class.java).putExtra("New Assessment", false))
            } else {
                sharedPref.edit().putBoolean("isMechanic", false).apply()
                startActivity(Intent(this@LoginActivity, PreInspectionActivity::class.java))
            }
        } else {
            sharedPref.edit().putBoolean("isMechanic", false).apply()
            startActivity(Intent(this@LoginActivity, PreInspectionActivity::class.java))
        }
        finish()
    }

    /**
     * Handles request code 4000, the same code the re-request below uses. Above Q, a camera grant
     * leads to checkPermissionStorage. Up to Q, if camera or storage write is still missing, both
     * are requested again.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            4000 -> if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                if (grantResults.isNotEmpty() && ActivityCompat.checkSelfPermission(
                        this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    checkPermissionStorage()
                }
            } else {
                if (grantResults.isNotEmpty() && (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED)
                ) {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ), 4000
                    )
                }
            }
        }
    }

    private fun checkPermissionStorage(): Boolean {
        return Environment.isExternalStorageManager()
    }

    /**
     * Two request codes are handled. 2296 only warns when all-files storage access is still
     * missing above Q. For UpdateRequest, a failure starts checkPlayStoreUpdate again, while
     * accept and cancel are only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when(requestCode){

            2296 ->{
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    if (!Environment.isExternalStorageManager()) {
                        Toast.makeText(this@LoginActivity, "Allow permission for storage access!", Toast.LENGTH_SHORT).show()
                    }
                }
            }

            UpdateRequest -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        Log.e(TAG, "Request Accepted")
                    }
                    Activity.RESULT_CANCELED -> {
                        Log.e(TAG, "Request Cancelled")
                    }
                    RESULT_IN_APP_UPDATE_FAILED -> {
                        Log.e(TAG, "Update Failure")
                        checkPlayStoreUpdate()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the listener that onCreate registered, so the update manager stops calling
        // into this destroyed activity.
        appUpdateManager?.unregisterListener(listener)
    }

    /**
     * This runs only for changes the activity handles itself, which do not rerun onCreate, so the
     * portrait lock is applied again here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if(!isTablet(this)){
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
}
