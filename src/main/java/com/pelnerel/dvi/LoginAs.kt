/*
 * Serves as the home screen after sign-in: a navigation drawer shows the stored company and user,
 * and two buttons lead either to a vehicle search dialog or, after clearing the saved vehicle and
 * form selection, to PreInspectionActivity. Drawer items open preferences, vehicle update, logout
 * and about screens, or start a form update. That update first asks for divisions through
 * checkUpdate and, when none exist, runs updateData. updateData compares the server's form list
 * with forms stored in Room, deletes and downloads forms to match, then refreshes master data.
 * Back must be pressed twice within 3 seconds to leave, and phones stay in portrait.
 */
package com.pelnerel.dvi

import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelnerel.dvi.database.DbManager
import com.pelnerel.dvi.databinding.ActivityLoginAsBinding
import com.pelnerel.dvi.fragments.AboutDialog
import com.pelnerel.dvi.fragments.DivisionDialog
import com.pelnerel.dvi.fragments.VehicleInspectionDialog
import com.pelnerel.dvi.models.FormsListModel
import com.pelnerel.dvi.models.MasterDataModel
import com.pelnerel.dvi.preference.PreferenceActivity
import com.pelnerel.dvi.utils.CommonFun
import com.pelnerel.dvi.utils.Dialogs
import com.pelnerel.dvi.utils.HelperUtils
import java.util.Locale

/**
 * Listens to its own drawer, so menu taps arrive in onNavigationItemSelected.
 */
class LoginAs : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    lateinit var mBinding: ActivityLoginAsBinding
    /**
     * Created on first use. The type is nullable, so every DAO call goes through ?. and is skipped
     * when no instance is returned.
     */
    val dbManager: DbManager? by lazy { DbManager.getRoomDbInstance(this) }
    /**
     * Assigned only when the mechanic button is clicked, so reading it earlier throws.
     */
    lateinit var vehicleInspectionDialog: VehicleInspectionDialog
    lateinit var sharedPrefs: SharedPreferences
    /**
     * Set by the first back press and cleared 3000 ms later; a second press while it is true
     * leaves the screen.
     */
    private var doubleBackToExitPressedOnce = false
    /**
     * Raw division response from CommonFun.getDivision, passed on to DivisionDialog with "[]" used
     * if it is null.
     */
    var divisonDataResponse: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityLoginAsBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        // The same preferences are read for the drawer header and cleared by the operator button.
        sharedPrefs = getSharedPreferences("dvi-prefs", MODE_PRIVATE)
        // Tablets may rotate freely; other devices are locked to portrait here and again in
        // onConfigurationChanged.
        if (!CommonFun.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_menu)
        mBinding.navigationView.setNavigationItemSelectedListener(this)
        // Both header views come from the first header of the navigation view, which must contain
        // nav_Company and nav_User.
        val navCompanyTextView = mBinding.navigationView.getHeaderView(0)
            .findViewById<AppCompatTextView>(R.id.nav_Company)
        val navUserTextView = mBinding.navigationView.getHeaderView(0)
            .findViewById<AppCompatTextView>(R.id.nav_User)
        // A missing company gives "", so the header then reads "COMPANY: ".
        val userCompany=sharedPrefs.getString("USER_COMPANY", "")?.uppercase(Locale.getDefault())
        navCompanyTextView.setText("COMPANY: ${userCompany}")
        navUserTextView.setText("USER: ${sharedPrefs.getString("User_Id", "")}")
        mBinding.mechanicButton.setOnClickListener() {
            // A new dialog instance is built on every click and replaces the one held in the
            // field.
            vehicleInspectionDialog = VehicleInspectionDialog.newInstance()
            vehicleInspectionDialog.show(
                supportFragmentManager.beginTransaction(), "searchVehicle"
            )
        }

        mBinding.operatorButton.setOnClickListener {
            // Blanks the stored vehicle and form keys, so PreInspectionActivity finds none of an
            // earlier selection. Each apply writes the edits made so far on this editor.
            val editor = sharedPrefs.edit()
            editor.putString("vehicle_id", "").apply()
            editor.putString("vehicle_name", "").apply()
            editor.putString("vehicle_number", "").apply()
            editor.putString("form_id", "").apply()
            editor.putString("form_index", "").apply()
            editor.putString("form_version", "").apply()
            editor.putString("form_name", "").apply()
            startActivity(Intent(this, PreInspectionActivity::class.java))
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The home button shows the menu icon set in onCreate and toggles the drawer open or
            // shut.
            android.R.id.home -> {
                if (mBinding.drawerLayout.isDrawerOpen(mBinding.navigationView)) {
                    mBinding.drawerLayout.closeDrawer(mBinding.navigationView)
                } else {
                    mBinding.drawerLayout.openDrawer(mBinding.navigationView)
                }
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Whatever item is chosen, the drawer closes and true is returned, marking the item as
     * handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.update -> {
                checkUpdate()
            }

            R.id.pref -> startActivity(Intent(this, PreferenceActivity::class.java))
            // The activity starts only through the callback given to Dialogs.updateVehicleDialog,
            // with updateVehicle set to true.
            R.id.updateVehicle -> Dialogs.updateVehicleDialog(this) {
                startActivity(
                    Intent(
                        this, PreInspectionActivity::class.java
                    ).putExtra("updateVehicle", true)
                )
            }
            R.id.logout -> Dialogs.logoutDialog(this)
            R.id.aboutClick -> {
                AboutDialog.newInstance(this).show(supportFragmentManager, "About")
            }
        }

        mBinding.drawerLayout.closeDrawer(mBinding.navigationView)
        return true
    }

     /**
      * Takes one of three paths from the getDivision result: divisions present open the division
      * dialog with the raw response, no divisions go straight to updateData, and a failed call
      * shows the message.
      */
     fun checkUpdate() {
         CommonFun.getDivision(this) { isSuccess, isDivisionExits, msg ->
             if (isSuccess) {
                if (isDivisionExits) { //showing division dialog
                    divisonDataResponse = msg
                    val fm: FragmentTransaction = supportFragmentManager.beginTransaction()
                    DivisionDialog.newUpdateInstance(divisonDataResponse ?: "[]", this)
                        .show(fm, "DivisonAlertDialog")
                } else {  //No Divison present
                    updateData()
                }
            } else { //Error while calling api
                CommonFun.showMessage(this, msg)
            }
        }
    }

    /**
     * The progress dialog stays up through the list fetch and form downloads. Each branch that
     * ends the flow dismisses it, except the master-data steps, which run after it is closed.
     */
    fun updateData() {
        val pd = CommonFun.getProgressDialog(this)
        pd.setMessage(getString(R.string.formUpdates))
        pd.show()
        // Compare server forms with stored ones: download new or newer versions, delete forms no longer on the server
        HelperUtils.getInspectionsFormsList(this) { isSuccess, status, message ->
            if (isSuccess) {
                // Only a positive status goes on to parse the list; any other status closes the
                // dialog with no message.
                if (status > 0) {
                    val serverFormList= ArrayList<FormsListModel>()
                    val listType = object : TypeToken<List<FormsListModel>>() {}.type //for parsing the data
                    // Expects message to be a JSON array of forms.
                    serverFormList.addAll(Gson().fromJson<List<FormsListModel>>(message, listType))
                    pd.setMessage(getString(R.string.downloadingforms))
                    // A null result, which also happens when dbManager is null, is treated like an
                    // empty store.
                    val dbForms = dbManager?.formDao()?.getAllForms()
                    if (dbForms.isNullOrEmpty()) {// no stored forms: download all forms from server
                        // On this first-time path every server form is passed on, inactive ones
                        // included.
                        HelperUtils.getInspectionForm(this, serverFormList) { success, msg ->
                            pd.dismiss()
                            if (success) {
                                CommonFun.showMessage(this, "Forms Updated")
                                CommonFun.setUpdateFormDetails(this)
                                invalidateOptionsMenu()
                            } else {
                                CommonFun.showMessage(this, msg)
                            }
                        }
                    } else {//need to check criteria
                        val downloadFormList = mutableListOf<FormsListModel>()// creating list temp
                        // Starts with every stored id. Each id matched by a server form is
                        // removed, so only stored forms the server no longer lists remain. For
                        // example, stored A, B, C and server A, B, D leave [C].
                        val formsToDelete = dbForms.map {it.form_id}.toMutableList()
                        // For each server form, scans the stored forms until the ids match. For
                        // example, stored A v1 and server A v2 with active "Y" queues A as
                        // "Active"; an equal version queues nothing.
                        for (i in serverFormList.indices) {
                            for (j in dbForms.indices) {
                                if (serverFormList[i].assessmentFormId==dbForms[j].form_id) {
                                    formsToDelete.remove(dbForms[j].form_id)
                                    if (serverFormList[i].version>dbForms[j].version ) {
                                        if (serverFormList[i].active=="Y") {
                                            downloadFormList.add(FormsListModel(serverFormList[i].assessmentFormId,1f,"Active"))
                                        } else {
                                            downloadFormList.add(FormsListModel(serverFormList[i].assessmentFormId,1f,"InActive"))
                                        }
                                        println("Needs Update >>${serverFormList[i].assessmentFormId}")
                                        break //stop searching the stored forms
                                    } else {
                                        println("Same version >>${serverFormList[i].assessmentFormId}")
                                        break
                                    }
                                } else if (j==dbForms.size-1) {// server form not found among stored forms
                                    if (serverFormList[i].active=="Y") {
                                        downloadFormList.add(FormsListModel(serverFormList[i].assessmentFormId,1f,"NEW"))
                                    }
                                }
                            }
                        }
                        // deleting stored forms that are no longer on the server
                        if (formsToDelete.isNotEmpty()) {
                            // Removes stored forms whose ids no server form matched.
                            for (i in formsToDelete) {
                                dbManager?.formDao()?.delete(i)
                            }
                        }
                        if (downloadFormList.isNotEmpty()) {
                            // Counts successful download callbacks. The completion message and
                            // master-data refresh run only once this reaches the number of forms
                            // requested ("InActive" ones are not), e.g. 3 requested need 3 successes.
                            var currentItem =0
                            // Stored copies of forms queued as "Active" or "InActive" are deleted
                            // before the download; "NEW" forms have no stored copy.
                            for(itemCheck in downloadFormList) {
                                if (itemCheck.active !="NEW") {
                                    dbManager?.formDao()?.delete(itemCheck.assessmentFormId)
                                }
                            }
                            HelperUtils.getInspectionForm(this, downloadFormList) { success, msg ->
                                if (success) {
                                    currentItem++
                                    if (currentItem ==downloadFormList.count(HelperUtils::isRequested)) {
                                        pd.dismiss()
                                        CommonFun.showMessage(this, "Forms Updated")
                                        // Runs after the progress dialog is closed. The true flag
                                        // is passed to both the master-data fetch and
                                        // saveVehiclesDataInDB.
                                        HelperUtils.getFetchMasterDataAPI(this, true) { success, message ->
                                            if (success) {
                                                // The response is parsed into MasterDataModel before
                                                // the vehicles are saved.
                                                val modelData = Gson().fromJson<MasterDataModel>(message, object : TypeToken<MasterDataModel>() {}.type)
                                                CommonFun.saveVehiclesDataInDB(modelData, this, true) { isSuccess, msg ->
                                                    if (isSuccess) {
                                                        CommonFun.setUpdateFormDetails(this)
                                                        invalidateOptionsMenu()
                                                    } else {
                                                        CommonFun.showMessage(this, msg)
                                                        CommonFun.showMessage(this, message)
                                                        CommonFun.setUpdateFormDetails(this)
                                                    }
                                                }
                                            } else {
                                                invalidateOptionsMenu()
                                                CommonFun.showMessage(this, message)
                                                CommonFun.setUpdateFormDetails(this)
                                            }
                                        }
                                    }
                                } else {
                                    // Any failed download closes the dialog and shows its message,
                                    // whatever the count is at that point.
                                    pd.dismiss()
                                    CommonFun.showMessage(this, msg)
                                    CommonFun.setUpdateFormDetails(this)
                                    invalidateOptionsMenu()
                                }
                            }
                        } else {
                            // Nothing to download, though stale forms may already have been
                            // deleted above, so only master data is refreshed.
                            pd.dismiss()
                            Log.e("Forms", "No Forms updates")
                            HelperUtils.getFetchMasterDataAPI(this, true) { success, message ->
                                if (success) {
                                    // Same parse and save as the download path. Here a failed save
                                    // also refreshes the options menu.
                                    val modelData = Gson().fromJson<MasterDataModel>(message, object : TypeToken<MasterDataModel>() {}.type)
                                    CommonFun.saveVehiclesDataInDB(modelData, this, true) { isSuccess, msg ->
                                        if (isSuccess) {
                                            CommonFun.setUpdateFormDetails(this)
                                            invalidateOptionsMenu()
                                        } else {
                                            CommonFun.showMessage(this, msg)
                                            CommonFun.setUpdateFormDetails(this)
                                            invalidateOptionsMenu()
                                        }
                                    }
                                } else {
                                    CommonFun.showMessage(this, message)
                                    CommonFun.setUpdateFormDetails(this)
                                    invalidateOptionsMenu()
                                }
                            }

                            // These run once getFetchMasterDataAPI returns, outside its callback,
                            // so they do not wait for the master-data result; the callback sets
                            // the same details again.
                            CommonFun.setUpdateFormDetails(this)
                            invalidateOptionsMenu()
                        }
                    }
                } else pd.dismiss()
            } else {
                // The form list request failed, and its message is shown.
                pd.dismiss()
                CommonFun.showMessage(this, message)

            }
        }
    }

    /**
     * The first press only arms the flag and shows a toast; a second press within 3000 ms reaches
     * the default back handling.
     */
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            return
        }
        doubleBackToExitPressedOnce = true
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show()
        // Posted on the main looper, so the reset runs on the UI thread 3000 ms after the first
        // press.
        Handler(Looper.getMainLooper()).postDelayed(
            { doubleBackToExitPressedOnce = false }, 3000
        )
    }

    /**
     * Applies the phone portrait lock again whenever the configuration changes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!CommonFun.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

    }


}
