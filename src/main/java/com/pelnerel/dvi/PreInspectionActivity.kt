/*
 * Shows the pre-inspection form for the vehicle saved in shared preferences, then starts an
 * inspection trip from it. onCreate and onActivityResult each choose one of three paths: warn that
 * there are no vehicles, open the vehicle search dialog, or call findFormDetails. findFormDetails
 * finds the form through the vehicle type, and setFormDetail fills mDriveDetail from it. The
 * adapter, validate, the signature result and onClick all read and write that one mDriveDetail
 * list, and onClick passes it on through AssessmentData. The drawer's update item runs checkUpdate
 * and then updateData, which compares server form versions with stored ones and refreshes forms
 * and master data.
 */
package com.pelnerel.dvi

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import android.app.ProgressDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelnerel.dvi.adapters.FormDetailViewAdapter
import com.pelnerel.dvi.database.DbManager
import com.pelnerel.dvi.database.entity.InspectionFormDetails
import com.pelnerel.dvi.database.entity.assessment.Assessment
import com.pelnerel.dvi.database.entity.assessment.DriveDetails
import com.pelnerel.dvi.databinding.ActivityPreinspectionBinding
import com.pelnerel.dvi.fragments.AboutDialog
import com.pelnerel.dvi.fragments.DivisionDialog
import com.pelnerel.dvi.fragments.VehicleInspectionDialog
import com.pelnerel.dvi.models.FormsListModel
import com.pelnerel.dvi.models.MasterDataModel
import com.pelnerel.dvi.network.API
import com.pelnerel.dvi.network.RetrofitClient
import com.pelnerel.dvi.preference.PreferenceActivity
import com.pelnerel.dvi.utils.AssessmentData
import com.pelnerel.dvi.utils.CommonFun
import com.pelnerel.dvi.utils.Constants
import com.pelnerel.dvi.utils.Dialogs
import com.pelnerel.dvi.utils.HelperUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class PreInspectionActivity : AppCompatActivity(), View.OnClickListener,NavigationView.OnNavigationItemSelectedListener {
    companion object {
        /**
         * Lives in the companion, so every instance shares it. onClick sets it to today's existing
         * assessment or to a newly inserted one, then copies it to
         * InspectionTripActivity.assessmentId and AssessmentData.id.
         */
        var mAssessmentId = 0
    }
    /**
     * Set only when getDivision reports that an update is needed. It is then handed to
     * DivisionDialog, with "[]" used when it is null.
     */
    var divisonDataResponse: String?=null
    private lateinit var mBinding: ActivityPreinspectionBinding
    val sharedPrefs by lazy { getSharedPreferences("dvi-prefs", MODE_PRIVATE) }
    internal val dbManager by lazy { DbManager.getRoomDbInstance(this) }
    /**
     * Read from the database once, on first access. onActivityResult queries vehicles again, but
     * this cached list is still what setFormDetail passes to the adapter.
     */
    private val vehicleList by lazy { dbManager?.vehicleDao()?.getAllVehicles() }
    /**
     * onCreate, findFormDetails and onClick reuse this one instance. The failure branches of
     * findFormDetails create fresh dialogs instead.
     */
    private val vehicleInpsectionDialog by lazy { VehicleInspectionDialog.newInstance() }
    private val networkApi: API by lazy { RetrofitClient.instance }
    /**
     * The adapter is given this same list, so any clear or add must be followed by
     * notifyDataSetChanged or by a new adapter. An empty list means no form is loaded.
     */
    var mDriveDetail: MutableList<DriveDetails> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityPreinspectionBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        // The non-null assertion throws if the theme gives no action bar. The home indicator
        // becomes a menu icon because onOptionsItemSelected uses home to toggle the drawer.
        with(supportActionBar!!) {
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_menu)
            title="Pre-Inspection"
        }
        // Phones are locked to portrait here and again in onConfigurationChanged. Tablets may
        // rotate.
        if (!CommonFun.isTablet(this)) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        mBinding.navigationView.setNavigationItemSelectedListener(this)
        val company = mBinding.navigationView.getHeaderView(0).findViewById<AppCompatTextView>(R.id.nav_Company)
        val user = mBinding.navigationView.getHeaderView(0).findViewById<AppCompatTextView>(R.id.nav_User)
        company.text = "COMPANY: ${sharedPrefs.getString("USER_COMPANY", "")?.uppercase(Locale.getDefault())}"
        user.text = "USER: ${sharedPrefs.getString("User_Id", "")}"
        // Branch order matters: an empty vehicle table wins over the updateVehicle extra, so the
        // search dialog opens only when vehicles exist.
        when{
            vehicleList == null || vehicleList!!.isEmpty() -> {
                val message = resources.getString(R.string.noVehiclesFoundCheckPref)
                Dialogs.genericDialog(this, "Alert", message) {
                    mBinding.drawerLayout.openDrawer(mBinding.navigationView)
                }
            }
            // The updateVehicle drawer item sets this extra when it starts a new instance of this
            // activity.
            intent.hasExtra("updateVehicle") -> {
                vehicleInpsectionDialog.show(supportFragmentManager.beginTransaction(), "searchVehicle")
            }
            else -> {
                findFormDetails()
            }
        }

        mBinding.inspectionButton.setOnClickListener(this)
    }
    /**
     * Checks vehicle_number for emptiness, but looks up the type with vehicle_id. The chain runs
     * vehicle_id to type id, to form, to form detail rows. On success it saves the form's id,
     * index, name and version to preferences for onClick and later screens.
     */
    fun findFormDetails(){
        val vehicleId = sharedPrefs.getString("vehicle_number", "")
        if (vehicleId.isNullOrEmpty()) {
            vehicleInpsectionDialog.show(supportFragmentManager, "searchVehicle")
        } else {
            val progressDialog = CommonFun.getProgressDialog(this)
            progressDialog.setMessage("Getting Form Details...")
            progressDialog.show()
            // The type id comes back as text and is converted with toInt, so it must be numeric.
            val findTypeId = dbManager?.vehicleDao()?.findVehicleTypeId(sharedPrefs.getString("vehicle_id", "").toString())
            val formList: List<InspectionFormDetails>?
            if (!findTypeId.isNullOrEmpty()) {
                val formDetail = dbManager?.formDao()?.getFormId(findTypeId.toInt())
                if (formDetail != null) {
                    sharedPrefs.edit().putString("form_id", formDetail.form_id).apply()
                    sharedPrefs.edit().putString("form_index", formDetail.id.toString()).apply()
                    sharedPrefs.edit().putString("form_name", formDetail.name).apply()
                    // The version is stored with one decimal using the default locale, so 2.0 is
                    // saved as "2.0".
                    sharedPrefs.edit().putString("form_version", "%.1f".format(formDetail.version)).apply()
                    // The form's id must be non-null here; the detail rows are looked up by that
                    // local index, not by form_id.
                    formList = dbManager?.formDetailsDao()?.getFormsDetails(formDetail.id!!)
                    setFormDetail(formDetail.id, formList, progressDialog)
                }
                else {
                    // Both failure branches dismiss the progress dialog, open a new search dialog
                    // and empty the list. The empty list makes onClick open the search dialog
                    // instead of submitting.
                    progressDialog.dismiss()
                    CommonFun.showMessage(this, "Form not found.")
                    VehicleInspectionDialog.newInstance().show(supportFragmentManager, "searchVehicle")
                    mDriveDetail.clear()
                    mBinding.rcvForm.adapter?.notifyDataSetChanged()
                }
            }
            else {
                progressDialog.dismiss()
                CommonFun.showMessage(this, "Form not found, Please select another vehicle.")
                VehicleInspectionDialog.newInstance().show(supportFragmentManager, "searchVehicle")
                mDriveDetail.clear()
                mBinding.rcvForm.adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Turns each form detail row into an unsaved DriveDetails. default_value goes to
     * assessment_value and visible goes to active. value starts empty, so validate makes the user
     * fill every row. A null formDetails list throws.
     */
    private fun setFormDetail(
        id: Int?,
        formDetails: List<InspectionFormDetails>?,
        progress: ProgressDialog
    ) {

        // Clearing and notifying before the rebuild keeps the old adapter from showing rows that
        // are gone.
        mDriveDetail.clear()
        sharedPrefs.edit().putString("form_index", id.toString()).apply()
        mBinding.rcvForm.adapter?.notifyDataSetChanged()
        formDetails!!.forEach {
            val driveDetail = DriveDetails(null, detailId = it.detailId,
                label = it.label, input_type = it.input_type,
                assessment_value = it.default_value, active = it.visible, required = it.required,value = "", assessmentId = null)
            // The two assessor rows are left out, so they are never shown, validated or stored
            // with the assessment.
            if(it.detailId != "assessor_id" && it.detailId != "AssessorName") {
                mDriveDetail.add(driveDetail)
            }
        }
        // A new adapter is built on every load. It gets an empty vehicle list when the cached
        // query returned null.
        mBinding.rcvForm.adapter = FormDetailViewAdapter(this, vehicleList?.toMutableList() ?: mutableListOf(), mDriveDetail)
        progress.dismiss()
    }

    /**
     * The home button opens the drawer when it is closed and closes it when it is open. Other
     * items go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                if(mBinding.drawerLayout.isDrawerOpen(mBinding.navigationView))
                    mBinding.drawerLayout.closeDrawer(mBinding.navigationView)
                else mBinding.drawerLayout.openDrawer(mBinding.navigationView)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.inspectionButton -> {
                // The list is empty when no form has been loaded.
                if (mDriveDetail.isNotEmpty()) {
                    // Nothing is stored until every drive detail is filled in.
                    if (!validate()) return
                    // The "dd/MM/yyyy" date is the per-day key used to find an existing assessment
                    // for this vehicle. The longer pattern with time is stored as the start
                    // timestamp.
                    val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.US)
                    val currentDate =
                        SimpleDateFormat("dd/MMM/yyyy HH:mm:ss", Locale.US).format(Date())
                    val today = simpleDateFormat.format(Date())

                    // Built before the lookup, but inserted only when no assessment exists for
                    // today. Its form reference is the local form_index, not form_id.
                    val assessment = Assessment(null, sharedPrefs.getString("form_index", ""),
                        sharedPrefs.getString("vehicle_id", "")!!, today, currentDate,
                        "STARTED", AssessmentData.AssessmentStatus.PENDING_SUBMISSION.toString(), "")
                    val checkAssessment =
                        dbManager?.assessmentDao()
                            ?.checkAssessmentForToday(today, sharedPrefs.getString("vehicle_id", "")!!)
                    // Reuses the first assessment found for today and vehicle. In this case the
                    // current drive details are not written again; they reach the next screen only
                    // through AssessmentData.details.
                    if (!checkAssessment.isNullOrEmpty()) {
                        mAssessmentId = checkAssessment[0].id!!
                        AssessmentData.uniqueId = checkAssessment[0].assessmentUniqueId
                    }
                    else {
                        // insert returns the new row id as a Long, which is narrowed to Int. The
                        // non-null assertion throws if the database manager is null.
                        mAssessmentId = dbManager?.assessmentDao()?.insert(assessment)?.toInt()!!
                        AssessmentData.uniqueId = assessment.assessmentUniqueId
                        // Each row gets the new assessment id before insertAll, so the stored
                        // details point to their assessment.
                        for (i in 0 until mDriveDetail.size) {
                            mDriveDetail[i].assessmentId = mAssessmentId
                        }
                        dbManager?.driveDetailsDao()?.insertAll(mDriveDetail)
                    }

                    InspectionTripActivity.assessmentId = mAssessmentId
                    AssessmentData.id = mAssessmentId
                    AssessmentData.formId =
                        sharedPrefs.getString("form_index", "")!!.toInt()
                    // Uses the same pattern as currentDate but reads the clock again, so the two
                    // times may differ slightly.
                    AssessmentData.startDate = CommonFun.dateFormatter("dd/MMM/yyyy HH:mm:ss", Calendar.getInstance().time)
                    AssessmentData.status = AssessmentData.AssessmentStatus.PENDING_SUBMISSION.toString()
                    AssessmentData.progress = 0
                    AssessmentData.vehicle = sharedPrefs.getString("vehicle_id", "")!!
                    AssessmentData.details = mDriveDetail
                    startActivity(Intent(this, InspectionTripActivity::class.java))
                    // Finishing here means back from the trip screen does not return to this form.
                    finish()
                } else {
                    // Show Dialog...
                    vehicleInpsectionDialog.show(supportFragmentManager, "searchVehicle")
                }
            }
        }
    }

    /**
     * A REQUEST_SIGN result writes the signature into the row whose index arrives as "tag". For
     * example, tag 3 fills mDriveDetail[3].value. Any other request code, whatever the result
     * code, reloads vehicles from the database and then reloads the form.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constants.REQUEST_SIGN) {
            if (resultCode == RESULT_OK) {
                // A missing tag gives -1, which is outside the list's range.
                val index = data?.getIntExtra("tag", -1)
                // Base64.DEFAULT adds line breaks to the encoded text. That text is stored as-is
                // as the row's value.
                val signature = Base64.encodeToString(data?.getByteArrayExtra("signature"), Base64.DEFAULT)
                mDriveDetail[index!!].value = signature
                mBinding.rcvForm.adapter?.notifyDataSetChanged()
            }
        }
        else {
            // Queried fresh here, unlike the lazy vehicleList, so vehicles added in preferences
            // are seen.
            val vList = dbManager?.vehicleDao()?.getAllVehicles()
            if (vList == null || vList.isEmpty()) {
                val message = resources.getString(R.string.noVehiclesFoundCheckPref)
                Dialogs.genericDialog(this, "Alert", message) {
                    mBinding.drawerLayout.openDrawer(mBinding.navigationView)
                }
            }
            else{
                findFormDetails()
            }
        }
    }

    /**
     * Counts rows with non-empty values and compares that with the list size. The check covers
     * every row, whatever its active flag. For example, with 5 rows and the second one empty, 4 is
     * not 5, so the message names the second row's label.
     */
    private fun validate(): Boolean {
        val list = mDriveDetail.filter { !it.value.isNullOrEmpty() }.map { it.value }
        if (list.size != mDriveDetail.size) {
            var error = ""
            // Stops at the first empty row in list order, so only one missing field is reported at
            // a time.
            for (items in mDriveDetail) {
                if (items.value.isNullOrEmpty()) {
                    error = "Please enter the ${items.label}"
                    break
                }
            }
            CommonFun.showMessage(this, error, true)
            return false
        }
        return true
    }

    /**
     * Every item closes the drawer and is reported as handled, even an id not matched below.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.aboutClick -> AboutDialog.newInstance(this).show(supportFragmentManager, "About")
            R.id.logout -> Dialogs.logoutDialog(this)
            // Back from preferences lands in onActivityResult, which reloads vehicles and form.
            R.id.pref -> startActivityForResult(Intent(this, PreferenceActivity::class.java), 2000)
            R.id.update ->  checkUpdate()
            // Starts a new instance with the updateVehicle extra, so its onCreate opens the
            // vehicle search. This instance is not finished.
            R.id.updateVehicle -> Dialogs.updateVehicleDialog(this){
                startActivity(Intent(this, PreInspectionActivity::class.java).putExtra("updateVehicle", true))
            }
        }
        mBinding.drawerLayout.closeDrawer(mBinding.navigationView)
        return true
    }

    /**
     * On success with needToUpdate, shows DivisionDialog and gives it the returned message as
     * data. On success without it, goes straight to updateData. On failure, only shows the
     * message.
     */
    fun checkUpdate(){
        CommonFun.getDivision(this) { isSuccess, needToUpdate, message ->
            if(isSuccess){
                if(needToUpdate){
                    divisonDataResponse=message
                    val ft = supportFragmentManager.beginTransaction()
                    val divisionDialog = DivisionDialog.newUpdateInstance(divisonDataResponse?:"[]", this)
                    divisionDialog.show(ft, "DivisonAlertDialog")
                }
                else updateData()

            }else CommonFun.showMessage(this, message)
        }

    }

    /**
     * A positive status means message holds a JSON list of server forms; a status of zero or less
     * only dismisses the progress dialog. With no stored forms, every listed form is downloaded.
     * Otherwise the server list is compared with stored versions.
     */
    fun updateData() {
        val progressDialog = CommonFun.getProgressDialog(this)
        progressDialog.setMessage(getString(R.string.formUpdates))
        progressDialog.show()
        HelperUtils.getInspectionsFormsList(this) { isSuccess, status, message ->
            if (isSuccess) {
                if(status > 0) {
                    val formIds = arrayListOf<FormsListModel>()
                    val listType = object : TypeToken<List<FormsListModel?>?>() {}.type
                    formIds.addAll(Gson().fromJson(message, listType))
                    progressDialog.setMessage(getString(R.string.downloadingforms))
                    val formList = dbManager?.formDao()?.getAllForms()
                    if (formList == null || formList.isEmpty()) {
                        // This path passes the full server list, inactive entries included.
                        HelperUtils.getInspectionForm(this, formIds) { status, message ->
                            progressDialog.dismiss()
                            if (status) {
                                CommonFun.showMessage(this, "Forms Updated")
                                CommonFun.setUpdateFormDetails(this)
                                invalidateOptionsMenu()
                            } else {
                                CommonFun.showMessage(this, message)
                            }
                        }
                    } else {
                        // formIdsCopy starts with every stored form id and drops each one the
                        // server lists. The ids left over are stored forms the server no longer
                        // lists, and they are deleted below.
                        val newForms = arrayListOf<FormsListModel>()
                        val formIdsCopy = formList.map { it.form_id }.toMutableList()
                        for (i in 0 until formIds.size) {
                            for (j in formList.indices) {
                                // A server form matches a stored one by id. If the server version
                                // is higher it is queued as "Active" or "InActive", depending on
                                // its active flag being "Y". For example, server 2.0 against
                                // stored 1.0 with "Y" queues "Active". Equal or lower versions
                                // queue nothing.
                                if (formIds[i]?.assessmentFormId == formList[j].form_id) {
                                    formIdsCopy.remove(formList[j].form_id)
                                    if (formIds[i]?.version!! > formList[j].version) {
                                        if (formIds[i]?.active == "Y")
                                            newForms.add(
                                                FormsListModel(
                                                    formIds[i]?.assessmentFormId!!,
                                                    1.0f,
                                                    "Active"
                                                )
                                            )
                                        else
                                            newForms.add(
                                                FormsListModel(
                                                    formIds[i]?.assessmentFormId!!,
                                                    1.0f,
                                                    "InActive"
                                                )
                                            )
                                        println("Needs Update >>${formIds[i]?.assessmentFormId}")
                                    } else println("Same version >>${formIds[i]?.assessmentFormId}")
                                    // Breaking on a match means the "NEW" check below is reached
                                    // only while no stored form has matched yet.
                                    break
                                }
                                // A server form still unmatched at the last stored index is queued
                                // as "NEW", but only if active is "Y". For example, with stored
                                // [A, B] and server C active, j reaches 1 with no match, so C is
                                // added.
                                if (j == formList.size - 1 && formIds[i]?.active == "Y") {
                                    newForms.add(
                                        FormsListModel(
                                            formIds[i]?.assessmentFormId!!,
                                            1.0f,
                                            "NEW"
                                        )
                                    )
                                }
                            }
                        }
                        if (formIdsCopy.isNotEmpty()) {
                            formIdsCopy.forEach {
                                dbManager?.formDao()?.delete(it)
                            }
                        }
                        if (newForms.isNotEmpty()) {
                            // Counts successful download callbacks; master data is refreshed only
                            // once the count equals the forms requested ("InActive" ones are not).
                            var i = 0
                            // Updated forms have their stored row deleted before the download.
                            // "NEW" forms have no row to delete.
                            newForms.forEach {
                                if(it.active != "NEW") {
                                    dbManager?.formDao()?.delete(it.assessmentFormId)
                                }
                            }
                            HelperUtils.getInspectionForm(this, newForms) { status, message ->
                                if (status) {
                                    i++
                                    if (i == newForms.count(HelperUtils::isRequested)) {
                                        progressDialog.dismiss()
                                        CommonFun.showMessage(this, "Forms Updated")
                                        // After all requested forms arrive, master data is
                                        // fetched, parsed with Gson into MasterDataModel and
                                        // saved. If saving fails, both the save message and the
                                        // raw response are shown.
                                        HelperUtils.getFetchMasterDataAPI(this, true) { isSuccess, response ->
                                            if (isSuccess) {
                                                val type = object : TypeToken<MasterDataModel>() {}.type
                                                val masterDataModel = Gson().fromJson<MasterDataModel>(response, type)
                                                CommonFun.saveVehiclesDataInDB(masterDataModel, this, true)
                                                { istrue, msg ->
                                                    if (istrue) {
                                                        CommonFun.setUpdateFormDetails(this)
                                                        invalidateOptionsMenu()
                                                    } else {
                                                        CommonFun.showMessage(this, msg)
                                                        CommonFun.showMessage(this, response)
                                                        CommonFun.setUpdateFormDetails(this)
                                                    }
                                                }
                                            } else {
                                                invalidateOptionsMenu()
                                                CommonFun.showMessage(this, response)
                                                CommonFun.setUpdateFormDetails(this)
                                            }
                                        }
                                    }
                                } else {
                                    // A failed download callback dismisses the progress dialog and
                                    // shows its message without fetching master data.
                                    progressDialog.dismiss()
                                    CommonFun.showMessage(this, message)
                                    CommonFun.setUpdateFormDetails(this)
                                    invalidateOptionsMenu()
                                }
                            }
                        } else {
                            // With nothing to download, master data is still fetched and saved.
                            progressDialog.dismiss()
                            Log.e("Forms", "No Forms updates")
                            HelperUtils.getFetchMasterDataAPI(this, true) { istTrue, responses ->
                                if (istTrue) {
                                    val type = object : TypeToken<MasterDataModel>() {}.type
                                    val masterData = Gson().fromJson<MasterDataModel>(responses, type)
                                    CommonFun.saveVehiclesDataInDB(masterData, this, true)
                                    { istrue, msg ->
                                        if (istrue) {
                                            CommonFun.setUpdateFormDetails(this)
                                            invalidateOptionsMenu()
                                        } else {
                                            CommonFun.showMessage(this, msg)
                                            CommonFun.setUpdateFormDetails(this)
                                            invalidateOptionsMenu()
                                        }
                                    }

                                } else {
                                    CommonFun.showMessage(this, responses)
                                    CommonFun.setUpdateFormDetails(this)
                                    invalidateOptionsMenu()
                                }
                            }
                            // These run right after the fetch call, and the fetch callback runs
                            // them again.
                            CommonFun.setUpdateFormDetails(this)
                            invalidateOptionsMenu()
                        }
                    }

                } else progressDialog.dismiss()
            } else {
                progressDialog.dismiss()
                CommonFun.showMessage(this, message)
            }
        }
    }

    /**
     * Set by the first back press and cleared 3000 ms later by the posted callback.
     */
    private var doubleBackToExitPressedOnce = false
    override fun onBackPressed() {
            // A user with isMechanic set leaves on the first press. Anyone else must press back
            // twice within 3000 ms.
            if (!doubleBackToExitPressedOnce && !sharedPrefs.getBoolean("isMechanic", false)) {
            this.doubleBackToExitPressedOnce = true
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show()
            Handler(Looper.getMainLooper()).postDelayed({
                doubleBackToExitPressedOnce = false
            }, 3000)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Puts the portrait lock back for phones after the configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!CommonFun.isTablet(this)) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
