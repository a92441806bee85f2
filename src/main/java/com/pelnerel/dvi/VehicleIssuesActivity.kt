/*
 * Shows the issues recorded in a vehicle's last inspection and gives a navigation drawer for
 * account, settings and data-update actions. onCreate sets up the action bar, the drawer header
 * and the list. It then calls getVehicleIssues, which fetches the inspection list for the stored
 * vehicle and token and fills the adapter or shows an empty-state message. The drawer's update
 * item starts a chain: checkUpdate asks for division changes and either opens a division dialog or
 * calls updateData. updateData syncs the local form table with the server's form list, downloads
 * changed forms and then refreshes master data. The "dvi-prefs" preferences supply the vehicle,
 * user and token values for both paths, and each request's progress dialog is dismissed from its
 * callbacks.
 */
package com.pelnerel.dvi

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelnerel.dvi.adapters.VehicleIssuesAdapter
import com.pelnerel.dvi.database.DbManager
import com.pelnerel.dvi.databinding.ActivityVehicleIssuesBinding
import com.pelnerel.dvi.database.entity.InspectionForm
import com.pelnerel.dvi.fragments.AboutDialog
import com.pelnerel.dvi.fragments.DivisionDialog
import com.pelnerel.dvi.fragments.VehicleInspectionDialog
import com.pelnerel.dvi.models.FormsListModel
import com.pelnerel.dvi.models.InspectionEvents
import com.pelnerel.dvi.models.MasterDataModel
import com.pelnerel.dvi.models.PreviousInspectionModel
import com.pelnerel.dvi.network.API
import com.pelnerel.dvi.network.RetrofitClient
import com.pelnerel.dvi.preference.PreferenceActivity
import com.pelnerel.dvi.utils.CommonFun
import com.pelnerel.dvi.utils.Dialogs
import com.pelnerel.dvi.utils.HelperUtils
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.lang.reflect.Type
import java.util.Locale

class VehicleIssuesActivity :  AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    lateinit var binding : ActivityVehicleIssuesBinding
    /**
     * Private preferences file holding the vehicle, user and token values this activity reads. It
     * is opened on first access.
     */
    val sharedPrefs by lazy { getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE)}
    /**
     * Room database handle, created on first access. Later calls reach it through ?. so a null
     * handle skips the DAO work.
     */
    internal val dbManager by lazy { DbManager.getRoomDbInstance(this@VehicleIssuesActivity) }

    /**
     * Division JSON from the last update check that reported a change. It is only written in
     * checkUpdate.
     */
    var divisonDataResponse:String? = null
    /**
     * Assigned on each successful getVehicleIssues response. Because it is lateinit, reading it
     * before the first response throws.
     */
    lateinit var adapter: VehicleIssuesAdapter
    var networkAPI: API? = null
    /**
     * Replaced on each successful load with a model whose event list is never null.
     */
    var issuesModel : PreviousInspectionModel? = null
    companion object{
        /**
         * Held in the companion object, so one value is shared by every instance of the activity.
         * Reading it before any assignment throws UninitializedPropertyAccessException.
         */
        lateinit var selectedIssue:InspectionEvents
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVehicleIssuesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Phones are locked to portrait, while tablets keep the system orientation.
        if(!CommonFun.isTablet(this)){
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // The title shows the stored vehicle name, or "Vehicle ()" when none is stored.
        supportActionBar!!.title = "Vehicle ("+sharedPrefs.getString("vehicle_name", "")+")"
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The up arrow is replaced by a menu icon, and onOptionsItemSelected turns its press into
        // a drawer toggle.
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_menu)
        binding.navigationView.setNavigationItemSelectedListener(this)
        // The drawer header's two text views show the stored company, upper-cased with the default
        // locale, and the stored user id.
        val header = binding.navigationView.getHeaderView(0)
        val compView: AppCompatTextView = header.findViewById(R.id.nav_Company)
        val userView: AppCompatTextView = header.findViewById(R.id.nav_User)

        var companyName = sharedPrefs.getString("USER_COMPANY", "")?.toUpperCase(Locale.getDefault())
        compView.setText("COMPANY: "+companyName)
        userView.setText("USER: "+sharedPrefs.getString("User_Id", ""))


        var manager = LinearLayoutManager(applicationContext)
        binding.recyclerViewIssues.setLayoutManager(manager)
        binding.recyclerViewIssues.setItemAnimator(DefaultItemAnimator())
        // networkAPI must be set before getVehicleIssues runs, because the request is built from
        // it and then dereferenced with !!.
        networkAPI = RetrofitClient.instance
        getVehicleIssues()

    }

    /**
     * The home button toggles the navigation drawer instead of navigating up. Any other item goes
     * to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.getItemId() == android.R.id.home) {
            if (binding.drawerLayout.isDrawerOpen(binding.navigationView)) {
                binding.drawerLayout.closeDrawer(binding.navigationView)
            } else {
                binding.drawerLayout.openDrawer(binding.navigationView)
            }
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * For the update-vehicle item, VehicleInspectionDialog opens only from the callback of
     * Dialogs.updateVehicleDialog. The drawer is closed and true is returned for every item,
     * including ids that match no branch.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            R.id.aboutClick -> {
                AboutDialog.newInstance(this).show(supportFragmentManager, "About")
            }
            R.id.logout -> Dialogs.logoutDialog(this)
            R.id.updateVehicle -> {
                Dialogs.updateVehicleDialog(this) {
                    VehicleInspectionDialog.newInstance().show(supportFragmentManager, "updateVehicle")
                }
            }
            R.id.pref -> startActivity(Intent(this, PreferenceActivity::class.java))
            R.id.update -> checkUpdate()
        }
        binding.drawerLayout.closeDrawer(binding.navigationView)
        return true
    }

    /**
     * Starts the update chain from the drawer. CommonFun.getDivision reports success, whether
     * division data changed, and a message. On failure the message is shown and nothing else runs.
     */
    fun checkUpdate() {
        CommonFun.getDivision(this) { isSuccess, isUpdate, message ->
            if (isSuccess) {
                if (isUpdate) {
                    // When an update is reported, message holds the division JSON. The
                    // dialog falls back to an empty array "[]" if it is null.
                    divisonDataResponse = message
                    val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
                    val divisionDialog = DivisionDialog.newUpdateInstance(
                        divisonDataResponse ?: "[]",
                        this@VehicleIssuesActivity
                    )
                    divisionDialog.show(transaction, "DivisonAlertDialog")
                } else {
                    // Without a division update, the form update runs directly.
                    updateData()
                }
            }else{
                CommonFun.showMessage(this@VehicleIssuesActivity,message)
            }
        }


    }
    fun updateData(){
        // One progress dialog covers the whole form update. Its text changes once forms start
        // downloading, and the branches below dismiss it.
        val progressDialog = CommonFun.getProgressDialog(this)

        progressDialog.setMessage(getString(R.string.formUpdates))
        progressDialog.show()
        // The callback reports success, a form count and a message. On failure the message is
        // shown as an error.
        HelperUtils.getInspectionsFormsList(this) { isSuccess, formCount, message ->
            if (isSuccess) {

                // Forms are parsed only when formCount is positive. On success, message
                // carries the JSON array of forms rather than an error text.
                if (formCount > 0) {
                    // The server list is parsed into FormsListModel entries. When formCount is
                    // zero or less nothing is parsed: the dialog is simply dismissed, with no
                    // message and no master data refresh.
                    val type: Type = object : TypeToken<List<FormsListModel>>() {}.type
                    val gson = Gson()
                    val list: ArrayList<FormsListModel> = ArrayList<FormsListModel>()
                    list.addAll(gson.fromJson<List<FormsListModel>>(message, type))
                    progressDialog.setMessage(getString(R.string.downloadingforms))

                    // This is null when the database or DAO is unavailable, and that case is
                    // handled like an empty table.
                    val listForms: List<InspectionForm>? = dbManager?.formDao()?.getAllForms()

                    if (listForms == null || listForms.isEmpty()) {
                        // With no forms stored, every server-listed form is requested whatever its
                        // active flag, and no versions are compared.
                        HelperUtils.getInspectionForm(this@VehicleIssuesActivity, list) { success, statusMessage ->

                            progressDialog.dismiss()
                            // The dialog is already dismissed before this check. Success shows a
                            // message, calls setUpdateFormDetails and rebuilds the options menu.
                            if (success) {
                                CommonFun.showMessage(this@VehicleIssuesActivity,"Forms Updated")
                                CommonFun.setUpdateFormDetails(this@VehicleIssuesActivity)
                                invalidateOptionsMenu()
                            } else {
                                CommonFun.showMessage(this@VehicleIssuesActivity,statusMessage)
                            }

                        }
                    } else {
                        // listNeedToDownload collects the forms to fetch. formIdsFromSqLite starts
                        // as every local form id and shrinks as server forms match them.
                        val listNeedToDownload = ArrayList<FormsListModel>();
                        val formIdsFromSqLite: MutableList<String?> = ArrayList<String?>()
                        for (inspectionForm in listForms) {
                            formIdsFromSqLite.add(inspectionForm.form_id);
                        }
                        // Newer server versions are re-downloaded, active forms missing locally are new,
                        // and stored forms the server no longer lists are left in formIdsFromSqLite
                        for (i in 0 until list.size) {
                            // Example: local forms A v1 and B v2; the server lists A v2 active
                            // "Y", B v2, and C active "Y". A matches with a higher version and is
                            // added as "Active". B matches at the same version and is skipped. C
                            // never matches, so at the last local index it is added as "NEW". A
                            // and B both leave formIdsFromSqLite, so nothing is deleted.
                            var j = 0
                            while (j < listForms.size) {
                                if (list.get(i).assessmentFormId.equals(listForms[j].form_id)) {
                                    // Removing the matched id here is what keeps the form from
                                    // being deleted as stale further down.
                                    formIdsFromSqLite.remove(listForms[j].form_id)
                                    // Only a strictly higher server version triggers a
                                    // re-download. An equal or lower version falls through to the
                                    // "Same version" log.
                                    if (list.get(i).version > listForms[j].version) {
                                        // The status string in the new entry replaces the server's
                                        // "Y" flag. It is what the deletion step below and
                                        // HelperUtils.isRequested see.
                                        if ((list.get(i).active).equals("Y")) {
                                            listNeedToDownload.add(
                                                FormsListModel(
                                                    list.get(
                                                        i
                                                    ).assessmentFormId, 1.0f, "Active"
                                                )
                                            );
                                        } else {
                                            listNeedToDownload.add(
                                                FormsListModel(
                                                    list.get(
                                                        i
                                                    ).assessmentFormId, 1.0f, "InActive"
                                                )
                                            );
                                        }

                                        println(
                                            "Needs Update >>" + list.get(i).assessmentFormId
                                        );

                                        break;
                                    } else {
                                        println(
                                            "Same version >>" + list.get(
                                                i
                                            ).assessmentFormId
                                        );
                                    }
                                    // Leaving the scan after a match stops later mismatches from
                                    // reaching the last-index check, which would also add the
                                    // matched form as "NEW".
                                    break;
                                } else {
                                    // A server form counts as new only when the scan reaches the
                                    // last local form without a match. A form whose active flag is
                                    // not "Y" is not added at all, so inactive forms absent
                                    // locally are never fetched.
                                    if (j == listForms.size - 1) {
                                        if ((list.get(i).active).equals("Y")) {
                                            listNeedToDownload.add(
                                                FormsListModel(
                                                    list.get(
                                                        i
                                                    ).assessmentFormId, 1.0f, "NEW"
                                                )
                                            )
                                        }
                                    }
                                }
                                j++
                            }
                        }


                        // The ids left over belong to forms the server no longer lists, so their
                        // local rows are deleted.
                        if (!formIdsFromSqLite.isEmpty()) {
                            for (formID in formIdsFromSqLite) {
                                dbManager?.formDao()?.delete(formID)
                            }
                        }

                        if (!listNeedToDownload.isEmpty()) {
                            // Counter captured by the download callback. Only successful callbacks
                            // increment it.
                            var formUpdated = 0
                            // Every entry not marked "NEW" already has a local copy, which is
                            // deleted before the download so the fresh version replaces it.
                            // Entries marked "InActive" are deleted here as well.
                            for (form in listNeedToDownload) {
                                if (!form.active.equals("NEW")) {
                                    dbManager?.formDao()?.delete(form.assessmentFormId)
                                }
                            }

                            HelperUtils.getInspectionForm(
                                this@VehicleIssuesActivity,
                                listNeedToDownload
                            ) { success, statusMessage ->
                                if (success) {
                                    // The master data fetch starts only once the count of
                                    // successful callbacks equals the number of forms requested
                                    // ("InActive" ones are not).
                                    formUpdated = formUpdated + 1
                                    if (formUpdated == listNeedToDownload.count(HelperUtils::isRequested)) {
                                        progressDialog.dismiss()

                                        CommonFun.showMessage(
                                            this@VehicleIssuesActivity,
                                            "Forms Updated"
                                        )

                                        // Get Master Data Update also
                                        HelperUtils.getFetchMasterDataAPI(this@VehicleIssuesActivity,true) { masterFlag, masterResponse ->

                                            if (masterFlag) {
                                                val masterDataModel: MasterDataModel
                                                val type: Type = object : TypeToken<MasterDataModel?>() {}.type
                                                val gson: Gson = Gson()
                                                masterDataModel = gson.fromJson(masterResponse, type)
                                                // Parsed master data is saved through CommonFun with
                                                // the flag true. On success, setUpdateFormDetails is
                                                // called and the options menu is rebuilt.
                                                CommonFun.saveVehiclesDataInDB(masterDataModel, this@VehicleIssuesActivity, true) { saved, saveMessage ->

                                                    if (saved) {
                                                        CommonFun.setUpdateFormDetails(this@VehicleIssuesActivity)
                                                        invalidateOptionsMenu()
                                                    } else {
                                                        // On a failed save, both the save error and the raw
                                                        // master response are shown, and
                                                        // setUpdateFormDetails is still called.
                                                        CommonFun.showMessage(
                                                            this@VehicleIssuesActivity,
                                                            saveMessage
                                                        )
                                                        CommonFun.showMessage(
                                                            this@VehicleIssuesActivity,
                                                            masterResponse
                                                        )
                                                        CommonFun.setUpdateFormDetails(this@VehicleIssuesActivity)
                                                    }
                                                }
                                            } else {


                                                // When the master fetch fails, masterResponse is
                                                // shown as the message.
                                                invalidateOptionsMenu()
                                                CommonFun.showMessage(
                                                    this@VehicleIssuesActivity,
                                                    masterResponse
                                                )
                                                CommonFun.setUpdateFormDetails(
                                                    this@VehicleIssuesActivity
                                                )
                                            }
                                        }

                                    }
                                } else {
                                    // A failed download dismisses the dialog and shows
                                    // statusMessage. Successes reported later still increment
                                    // formUpdated.
                                    progressDialog.dismiss()
                                    CommonFun.showMessage(
                                        this@VehicleIssuesActivity,
                                        statusMessage
                                    )
                                    CommonFun.setUpdateFormDetails(this@VehicleIssuesActivity)
                                    invalidateOptionsMenu()

                                }
                            }
                        } else {

                            // With nothing to download, the dialog closes at once and only the
                            // master data refresh runs.
                            progressDialog.dismiss()
                            Log.e("Forms", "No Forms updates")

                            // Get Master Data Update also
                            HelperUtils.getFetchMasterDataAPI(this@VehicleIssuesActivity,true) { masterFlag, masterResponse ->

                                if (masterFlag) {
                                    // This is the same master data handling as after a form
                                    // download, except that a failed save also rebuilds the menu
                                    // and does not show masterResponse.
                                    val masterDataModel: MasterDataModel
                                    val type: Type = object : TypeToken<MasterDataModel?>() {}.type
                                    val gson: Gson = Gson()
                                    masterDataModel = gson.fromJson(masterResponse, type)
                                    CommonFun.saveVehiclesDataInDB(masterDataModel, this@VehicleIssuesActivity, true) { saved, saveMessage ->

                                        if (saved) {
                                            CommonFun.setUpdateFormDetails(this@VehicleIssuesActivity)
                                            invalidateOptionsMenu()
                                        } else {
                                            CommonFun.showMessage(
                                                this@VehicleIssuesActivity,
                                                saveMessage
                                            )
                                            CommonFun.setUpdateFormDetails(this@VehicleIssuesActivity)
                                            invalidateOptionsMenu()
                                        }
                                    }
                                } else {


                                    CommonFun.showMessage(
                                        this@VehicleIssuesActivity,
                                        masterResponse
                                    )
                                    CommonFun.setUpdateFormDetails(this@VehicleIssuesActivity)
                                    invalidateOptionsMenu()
                                }
                            }

                            // These run as soon as the master data request is issued and do not
                            // depend on its outcome.
                            CommonFun.setUpdateFormDetails(this@VehicleIssuesActivity)
                            invalidateOptionsMenu()


                        }
                    }
                } else progressDialog.dismiss()
            } else {
                progressDialog.dismiss()
                CommonFun.showMessage(this@VehicleIssuesActivity,message)
            }
        }
    }

    /**
     * Loads the last inspection's issues for the stored vehicle and shows them in the list or as
     * an empty message. It is called from onCreate and again from onActivityResult, and re-reads
     * the title from preferences each time.
     */
    fun getVehicleIssues(){
        supportActionBar!!.title = "Vehicle ("+sharedPrefs.getString("vehicle_name", "")+")"
        val progressDialog = CommonFun.getProgressDialog(this)
        progressDialog.setMessage("Getting Last Inspection Issues.....")
        progressDialog.show()

        // The request sends the stored token and vehicle id with an empty third argument. Missing
        // preferences become empty strings.
        val call : Call<ResponseBody>? = networkAPI?.getInspectionlist(sharedPrefs.getString("user-token", ""),sharedPrefs.getString("vehicle_id", ""),"")
        call!!.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // The dialog is dismissed first, for both successful and error responses.
                progressDialog.dismiss()
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        // string() consumes the body, so it can be read only once. JSONObject
                        // requires the text to be a JSON object and throws JSONException
                        // otherwise.
                        val responseString = response.body()!!.string()
                        val jsonObject = JSONObject(responseString)
                        // The inspection model is nested under the "data" key of the response
                        // object. A missing or null key gives "" or "null", read as no events.
                        val data = jsonObject.optString("data")
                        val type: Type = object : TypeToken<PreviousInspectionModel?>() {}.getType()
                        val gson: Gson = Gson()
                        // The events are wrapped in a fresh model, with an empty list when parsing
                        // gives null. This keeps issuesModel non-null with a list for the lines
                        // below.
                        issuesModel = PreviousInspectionModel(gson.fromJson<PreviousInspectionModel?>(data, type)?.inspectionEvents ?: emptyList())
                         adapter = VehicleIssuesAdapter(this@VehicleIssuesActivity ,issuesModel!!.inspectionEvents)
                        binding.recyclerViewIssues.setAdapter(adapter)
                        // An empty event list hides the list and shows the no-issues text followed
                        // by the vehicle name. Otherwise the list is shown and the text hidden, so
                        // a reload can switch between the two states.
                        if (issuesModel!!.inspectionEvents.size == 0) {
                            binding.recyclerViewIssues.visibility = View.GONE
                            binding.tvNoIssues.visibility = View.VISIBLE
                            binding.tvNoIssues.text = resources.getString(R.string.noIssuesFound)+sharedPrefs.getString("vehicle_name", "")
                        }
                        else {
                            binding.recyclerViewIssues.visibility = View.VISIBLE
                            binding.tvNoIssues.visibility = View.GONE
                        }


                    }
                }else{
                    // A non-2xx response passes only its HTTP status code to
                    // CommonFun.manageResponseCode.
                    CommonFun.manageResponseCode(this@VehicleIssuesActivity,response.code())
                }
            }

            // A network or conversion failure only dismisses the dialog and prints the stack
            // trace. The list keeps whatever adapter it already had.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressDialog.dismiss()
                t.printStackTrace()
            }
        })
    }

    /**
     * Reloads the issues after any activity returns, whatever the request or result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getVehicleIssues()
    }

    /**
     * Android calls this only for configuration changes the activity handles itself, so the
     * portrait lock is reapplied here as well as in onCreate.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if(!CommonFun.isTablet(this)){
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
}
