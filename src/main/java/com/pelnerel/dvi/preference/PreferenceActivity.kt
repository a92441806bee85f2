/*
 * Builds a settings screen on the platform's preference activity and downloads reference data into
 * the local Room database. Loading follows a fixed chain. getDivisonList stores the raw division
 * JSON and then calls its listener. getFetchMasterDataAPI saves the chosen division ids and
 * fetches the master data. saveVehiclesDataInDB replaces the vehicle type and vehicle tables. When
 * no forms are stored yet, getInspectionsFormsList compares the server's form list against the
 * stored forms, and getInspectionForm downloads each selected form as a Base64 zip archive. Every
 * request reads the user token from sharedPref and uses networkAPI, and both are set in onCreate,
 * so these methods must run after onCreate.
 */
package com.pelnerel.dvi.preference

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Base64
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelnerel.dvi.DVIApplication
import com.pelnerel.dvi.R
import com.pelnerel.dvi.database.DbManager
import com.pelnerel.dvi.database.entity.VehicleType
import com.pelnerel.dvi.models.FormsListModel
import com.pelnerel.dvi.models.MasterDataModel
import com.pelnerel.dvi.network.API
import com.pelnerel.dvi.network.RetrofitClient
import com.pelnerel.dvi.utils.CommonFun
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.ZipInputStream

class PreferenceActivity : android.preference.PreferenceActivity() {

    /**
     * Assigned in onCreate, so reading it earlier throws UninitializedPropertyAccessException. It
     * holds the "divisionKey" set and the "user-token" string used by every request.
     */
    lateinit var sharedPref: SharedPreferences
    /**
     * Fully qualified class names that isValidFragment accepts. The check is exact string
     * equality, so a fragment that is renamed or moved must be updated here.
     */
    private val fragments = arrayOf("com.pelnerel.dvi.preference.fragment.UpdateDataFragment",
        "com.pelnerel.dvi.preference.fragment.DiagnosticFragment")

    @SuppressLint("CommitPrefEdits")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sharedPref =  getSharedPreferences("dvi-prefs", MODE_PRIVATE)
        // The request methods depend on this field. getFetchMasterDataAPI and getDivisonList use
        // !!, so they throw if onCreate has not run. getInspectionsFormsList and getInspectionForm
        // use ?., so without it they skip the request silently.
        networkAPI = RetrofitClient.instance
        // Phones are locked to portrait, while tablets keep the default orientation.
        if (!CommonFun.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Stays null until getFetchMasterDataAPI has saved a set at least once.
        savedDivisionIds = sharedPref.getStringSet("divisionKey", null)

        val lActionBar = AppCompatDelegate.create(this, null).supportActionBar
        lActionBar!!.title = "DVI Preference"
    }

    /**
     * Fills the header list from the XML resource. Each header names the fragment class that
     * isValidFragment must then allow.
     */
    override fun onBuildHeaders(target: MutableList<Header>?) {
        loadHeadersFromResource(R.xml.preference_headers, target)
    }

    /**
     * Returns true for the two listed fragments and leaves any other name to the platform's
     * default check.
     */
    override fun isValidFragment(fragmentName: String?): Boolean {
        for (item in fragments)
            if (item.equals(fragmentName))
                return true

        return super.isValidFragment(fragmentName)
    }

    var networkAPI: API? = null

    /**
     * Saves the division ids and requests master data for them. The caller's dialog is handed on
     * to saveVehiclesDataInDB, which is the only place it gets dismissed.
     */
    fun getFetchMasterDataAPI(divisionIds: MutableList<String>, dialog: Dialog) {
        val set: MutableSet<String> = HashSet()
        set.addAll(divisionIds)
        // The selected division ids are saved before the connectivity check, so the choice is kept
        // even when no request is made. Duplicates collapse in the set, and onCreate reads the set
        // back into savedDivisionIds.
        sharedPref.edit().putStringSet("divisionKey", set).commit()

        // When offline, no request is sent and no message is shown. The division set is still
        // saved, and the caller's dialog stays open.
        if (CommonFun.isInternetConnected(this)) {
            val progressDialog = CommonFun.getProgressDialog(this)
            progressDialog.setMessage("Getting Vehicles Data...")
            progressDialog.show()
            // An absent token is sent as an empty string. The division ids go as an array.
            val call =
                networkAPI!!.getMasterData(
                    sharedPref.getString(
                        "user-token", ""
                    ), divisionIds.toTypedArray()
                )
            // enqueue returns at once, and the response is handled later in the callback.
            call!!.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    progressDialog.dismiss()
                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            // string() consumes the body, so it can be read only once.
                            val responseBody = response.body()!!.string()
                            // The payload sits under the "data" key. It is turned back into JSON
                            // text and parsed by Gson into MasterDataModel. If the key is missing,
                            // JSONException is thrown, and nothing in this callback catches it.
                            val data = JSONObject(responseBody)["data"].toString()
                            val masterDataType =
                                object : TypeToken<MasterDataModel?>() {}.type

                            val vehicleTypeModel =
                                Gson().fromJson<MasterDataModel>(data, masterDataType)
                            saveVehiclesDataInDB(vehicleTypeModel, dialog)
                        }
                    } else {
                        // Non-2xx status codes are passed to manageResponseCode.
                        CommonFun.manageResponseCode(this@PreferenceActivity, response.code())
                    }
                }

                // A transport failure only logs the stack trace, and the caller's dialog stays
                // open.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    progressDialog.dismiss()
                    t.printStackTrace()
                }
            })
        }
    }

    /**
     * Replaces the stored vehicle types and vehicles with the downloaded ones. Both tables are
     * cleared first, then vehicle types are inserted before vehicles. When no forms are stored
     * yet, it goes on to fetch the form list.
     */
    internal fun saveVehiclesDataInDB(masterDataModel: MasterDataModel, dialog: Dialog) {
        val progressDialog = CommonFun.getProgressDialog(this)
        progressDialog.setMessage("Updating vehicles data in database...")
        progressDialog.show()
        val roomDbInstance = (application as DVIApplication).db
        val vehicleDao = roomDbInstance.vehicleDao()
        val vehicleTypeDao = roomDbInstance.vehicleTypeDao()
        vehicleDao.deleteAll()
        vehicleTypeDao.deleteAll()

        val vehicleTypes = ArrayList<VehicleType>()
        val vehicles = ArrayList<com.pelnerel.dvi.database.entity.Vehicles>()
        for (item in masterDataModel.vehicleTypes)
            // Each vehicle type becomes one row, with 0 as the first argument and the constants 1
            // and null.
            vehicleTypes.add(VehicleType(0, item.id, item.description, 1, null))

        vehicleTypeDao.insertAll(vehicleTypes)

        // For example, name "T12" with description "Tractor T12" is stored unchanged. With
        // description "Tractor", the stored description becomes "T12,Tractor". contains is
        // case-sensitive.
        for (item in masterDataModel.vehicles) {

            // Prefix the vehicle name when the description does not already contain it
            if (item.vehicleDescription.contains(item.vehicleName))
                vehicles.add(
                    com.pelnerel.dvi.database.entity.Vehicles(
                        0,
                        item.fkAssetTypeId,
                        item.vehicleId,
                        item.vehicleName,
                        item.vehicleDescription,
                        1, null
                    )
                )
            else
                vehicles.add(
                    com.pelnerel.dvi.database.entity.Vehicles(
                        0,
                        item.fkAssetTypeId,
                        item.vehicleId,
                        item.vehicleName,
                        item.vehicleName + "," + item.vehicleDescription,
                        1, null
                    )
                )
        }

        vehicleDao.insertAll(vehicles)

        // Forms are checked only after both inserts. If any form is already stored, no update
        // check is made from here.
        val forms = (application as DVIApplication).db.formDao().getAllForms()
        // The caller's dialog and this method's own progress dialog both close before the form
        // list request starts.
        dialog.dismiss()
        progressDialog.dismiss()
        if (forms == null || forms.isEmpty())
            getInspectionsFormsList()
    }

    /**
     * Fetches the server's form list. If the database holds no forms, the whole list goes to
     * getInspectionForm. Otherwise only new or newer-version forms are collected, and the stored
     * copies of the updated ones are deleted first.
     */
    private fun getInspectionsFormsList() {
        if (CommonFun.isInternetConnected(this)) {
            val progressDialog = CommonFun.getProgressDialog(this)
            progressDialog.setMessage("Checking Form updates...")
            progressDialog.show()
            val getFormsCallback =
                networkAPI?.getInspectionFormsList(
                    sharedPref.getString(
                        "user-token", ""
                    )
                )

            getFormsCallback?.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            val responseBody = response.body()?.string()
                            val data = JSONObject(responseBody).get("data").toString()
                            val myType =
                                object : TypeToken<List<FormsListModel?>?>() {}.type
                            val formsResponse: List<FormsListModel> =
                                Gson().fromJson<List<FormsListModel>>(data, myType)
                            println("Size " + formsResponse.size)
                            // This takes the database from DbManager rather than from the
                            // application. If either instance or its DAO is null, formsFromDb is
                            // null. Control then goes to the else branch, where the comparison
                            // loop does nothing and res stays empty.
                            val db = DbManager.getRoomDbInstance(this@PreferenceActivity)
                            val formsFromDb = db?.formDao()?.getAllForms()
                            // With an empty database, the whole server list is passed on.
                            // getInspectionForm then skips entries whose active value is
                            // "InActive" or "N".
                            if (formsFromDb != null && formsFromDb.isEmpty()) {
                                if (formsResponse.isEmpty()) {
                                    progressDialog.dismiss()
                                } else {
                                    getInspectionForm(formsResponse)
                                }
                            } else {
                                // Collect forms that are newer than the stored version or not stored yet
                                val res: MutableList<FormsListModel> =
                                    ArrayList()
                                // Example: the server has forms 5 (version 2, active "Y") and 7
                                // (active "Y"), and the database holds 5 (version 1) and 9. Form 5
                                // is added as "Active". Form 7 matches no row, so it is added as
                                // "NEW" once j reaches the last row.
                                for (i in formsResponse.indices) {
                                    if (formsFromDb != null) {
                                        for (j in formsFromDb.indices) {
                                            if (formsResponse[i].assessmentFormId == formsFromDb[j].form_id) {
                                                // Only a strictly greater server version counts as
                                                // an update. An equal or lower version is skipped.
                                                if (formsResponse[i].version > formsFromDb[j].version) {
                                                    // The copies carry 1f instead of the real version,
                                                    // because later steps read only the id and the
                                                    // status string. An updated form that is no longer
                                                    // active is tagged "InActive": its stored row is
                                                    // deleted, but it is not downloaded again.
                                                    if (formsResponse[i].active == "Y")
                                                        res.add(
                                                            FormsListModel(
                                                                formsResponse[i].assessmentFormId,
                                                                1f,
                                                                "Active"
                                                            )
                                                        )
                                                    else
                                                        res.add(
                                                            FormsListModel(
                                                                formsResponse[i].assessmentFormId,
                                                                1f,
                                                                "InActive"
                                                            )
                                                        )
                                                    println("Needs Update >>" + formsResponse[i].assessmentFormId)
                                                    break
                                                } else {
                                                    println("Same version >>" + formsResponse[i].assessmentFormId)
                                                    break
                                                }
                                            } else if (j == formsFromDb.size - 1 && formsResponse[i].active == "Y") {
                                                res.add(
                                                    FormsListModel(
                                                        formsResponse[i].assessmentFormId,
                                                        1f,
                                                        "NEW"
                                                    )
                                                )
                                            }
                                        }
                                    }
                                }

                                if (res.isNotEmpty()) {
                                    val roomdb = DbManager.getRoomDbInstance(
                                        this@PreferenceActivity
                                    )
                                    // Rows for updated forms, both "Active" and "InActive", are
                                    // deleted before the download. "NEW" forms have no row to
                                    // delete.
                                    for (i in res.indices) {
                                        if (res[i].active != "NEW") {
                                            roomdb?.formDao()?.delete(res[i].assessmentFormId)
                                        }
                                    }
                                    getInspectionForm(res)
                                } else {
                                    Log.e("LoginActivity", "No Forms updates")
                                }
                                progressDialog.dismiss()
                            }
                        }
                    } else {
                        CommonFun.manageResponseCode(this@PreferenceActivity, response.code())
                    }

                    // Runs on every response path, so the dialog also closes after an error status
                    // or a null body.
                    progressDialog.dismiss()
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    // A transport failure closes this request's progress dialog and shows the
                    // error text.
                    progressDialog.dismiss()
                    // Shows the failure message from the Throwable.
                    CommonFun.showMessage(this@PreferenceActivity, t.message, true)
                }
            })
        }
    }

    /**
     * Sends one request per form, except those marked "InActive" or "N". The progress dialog
     * closes when the loop reaches the last index. That happens once every request is enqueued,
     * not when the downloads finish.
     */
    private fun getInspectionForm(result: List<FormsListModel>) {
        val progressDialog = CommonFun.getProgressDialog(this)
        if (CommonFun.isInternetConnected(this)) {
            progressDialog.setMessage("Downloading Forms...")
            progressDialog.show()
            for (i in result.indices) {
                if (result[i].active != "InActive" && result[i].active != "N") {
                    val getFormCallback = networkAPI?.getInspectionForm(
                        sharedPref.getString("user-token", ""),
                        result[i].assessmentFormId
                    )

                    getFormCallback?.enqueue(object : Callback<ResponseBody> {
                        override fun onResponse(
                            call: Call<ResponseBody>,
                            response: Response<ResponseBody>
                        ) {
                            if (response.isSuccessful) {
                                if (response.body() != null) {
                                    try {
                                        val responseBody = response.body()?.string()
                                        // JSONObject returns a numeric value as a boxed number, so
                                        // the equality check only matches a numeric 0. A string
                                        // "0" goes to the message branch.
                                        val responseType = JSONObject(responseBody)["responseType"]
                                        if (responseType == 0) {
                                            // The form XML arrives as a Base64-encoded zip archive
                                            val form = JSONObject(responseBody)["data"]
                                            val stream = ByteArrayOutputStream()
                                            // Base64.DEFAULT reads the standard alphabet and allows
                                            // line breaks.
                                            val bytes: ByteArray = Base64.decode(form.toString(), Base64.DEFAULT)
                                            val bis = ByteArrayInputStream(bytes)
                                            val zis = ZipInputStream(bis)
                                            // Moves to the first zip entry. The read loop then
                                            // returns -1 at the end of that entry, so any further
                                            // entries are ignored.
                                            zis.nextEntry
                                            // The unzipped bytes are copied into the output stream
                                            // in chunks of 1024 bytes.
                                            val buffer = ByteArray(1024)
                                            var len: Int = 0
                                            while (zis.read(buffer).also { len = it } != -1) {
                                                stream.write(buffer, 0, len)
                                            }
                                            val formXML: String =
                                                stream.toByteArray().toString(Charsets.UTF_8)
                                            val document =
                                                CommonFun.convertToDocument(formXML) ?: return
                                            CommonFun.convertDocumentToForm(
                                                this@PreferenceActivity,
                                                document
                                            )
                                        } else {
                                            // For any other responseType, the server's "message"
                                            // text is shown. If that value is not a String, the
                                            // cast throws, and the catch below reports it.
                                            progressDialog.dismiss()
                                            CommonFun.showMessage(
                                                this@PreferenceActivity,
                                                JSONObject(responseBody)["message"] as String,
                                                true
                                            )
                                        }
                                    } catch (e: Exception) {
                                        // This catch reports JSON, Base64, zip and conversion
                                        // errors for this form only. The other form requests carry
                                        // on.
                                        e.printStackTrace()
                                        CommonFun.showMessage(this@PreferenceActivity, e.message, true)
                                    }
                                }
                            } else {
                                CommonFun.manageResponseCode(
                                    this@PreferenceActivity,
                                    response.code()
                                )
                            }
                        }

                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                            // A transport failure is shown for each form whose request fails.
                            CommonFun.showMessage(this@PreferenceActivity, t.message, true)
                        }
                    })
                }
                if (i == result.size - 1) progressDialog.dismiss()
            }
        } else
            CommonFun.showMessage(this, "Check internet connection")
    }

    /**
     * RESULT_OK is set before finishing, so the caller gets OK however the screen is left.
     */
    override fun onBackPressed() {

        setResult(RESULT_OK)
        super.onBackPressed()
    }

    /**
     * Read only in onCreate. Saving a new set in getFetchMasterDataAPI does not update this field.
     */
    var savedDivisionIds: Set<String>? = null
    /**
     * Holds the text of the "data" value from the last successful division request. It stays empty
     * until then.
     */
    var divisionResponse: String = ""
    /**
     * The listener runs only after a successful response with a body, once divisionResponse is
     * set. It does not run on an error status, a transport failure or when offline.
     */
    fun getDivisonList(listener: () -> Unit) {
        if (CommonFun.isInternetConnected(this)) {
            val progressDialog = CommonFun.getProgressDialog(this)
            progressDialog.setMessage("Getting Divison list...")
            progressDialog.show()
            val call = networkAPI!!.getDivisonlist(
                sharedPref.getString(
                    "user-token", ""
                )
            )
            call!!.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    progressDialog.dismiss()
                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            val responseBody = response.body()!!.string()
                            // getString returns the "data" value as text, even when that value is
                            // a JSON array or object.
                            divisionResponse = JSONObject(responseBody).getString("data")
                            listener()
                        }
                    } else {
                        CommonFun.manageResponseCode(this@PreferenceActivity, response.code())
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    progressDialog.dismiss()
                    t.printStackTrace()
                }
            })
        }
    }

}
