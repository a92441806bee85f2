/*
 * Handles a refreshed division list. The reply's "data" text is stored in
 * loginActivity.divisonDataResponse. The names previously stored under "allDivision" in
 * "dvi-prefs" are read and then replaced with the new names. If the count of names changed, the
 * update form of DivisionDialog is shown. If not, the local Room vehicle table decides between a
 * no-vehicles warning and loginActivity.getInspectionsFormsList. DivisionResponseCallback writes
 * the same preference key.
 */
package com.pelnerel.dvi

import android.app.ProgressDialog
import android.content.Context.MODE_PRIVATE
import androidx.fragment.app.FragmentTransaction
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelnerel.dvi.database.DbManager
import com.pelnerel.dvi.fragments.DivisionDialog
import com.pelnerel.dvi.models.DivisonModel
import com.pelnerel.dvi.utils.CommonFun
import java.lang.reflect.Type
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewDivisionCallback(
    private val progressDialog: ProgressDialog, private val loginActivity: LoginActivity
) :
    Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
        progressDialog.dismiss()
        if (response.isSuccessful) {
            if (response.body() != null) {
                try {
                    val jsonObj = JSONObject(response.body()!!.string())
                    loginActivity.divisonDataResponse = jsonObj.getString("data")
                    val sharedPref = loginActivity.getSharedPreferences("dvi-prefs", MODE_PRIVATE)
                    // This is null when no set was ever stored. previousDivisions then stays empty
                    // with size 0, so any non-empty new list counts as changed.
                    val storedDivisions = sharedPref.getStringSet("allDivision", null)
                    // The old names are copied here so their count survives the commit below,
                    // which overwrites the key.
                    val previousDivisions = ArrayList<String>()
                    if (storedDivisions != null) {
                        previousDivisions.addAll(storedDivisions)
                    }
                    val type: Type = object : TypeToken<List<DivisonModel?>?>() {}.type
                    val divisonModelList: List<DivisonModel> =
                        Gson().fromJson(loginActivity.divisonDataResponse, type)
                    val listOfDivison = divisonModelList.map { it.divisionName }
                    // The new set always replaces the stored one, whichever branch follows.
                    val newDivisions = HashSet<String>()
                    newDivisions.addAll(listOfDivison)
                    sharedPref.edit()
                        .putStringSet("allDivision", newDivisions).commit()

                    // A changed division count means the user has to pick a division again; the new
                    // count is taken from the set, as stored, so duplicate names count once
                    if (previousDivisions.size != newDivisions.size) {
                        val ft: FragmentTransaction =
                            loginActivity.supportFragmentManager.beginTransaction()
                        // Only counts are compared: a stored {A, B} replaced by {A, C} has size 2
                        // both times and skips this dialog.
                        loginActivity.divisionDialog = DivisionDialog.newUpdateInstance(
                            loginActivity.divisonDataResponse ?: "[]",
                            loginActivity
                        )
                        loginActivity.divisionDialog?.show(
                            ft,
                            "DivisonAlertDialog"
                        )
                    } else {
                        // If getRoomDbInstance or vehicleDao returns null, the chain yields null,
                        // which isNullOrEmpty treats as empty, so the warning is shown.
                        if (DbManager.getRoomDbInstance(loginActivity)?.vehicleDao()?.getAllVehicles()
                                .isNullOrEmpty()
                        ) {
                            CommonFun.showMessage(
                                loginActivity,
                                "No Vehicles in this Division.Please select another Division."
                            )
                        } else {
                            loginActivity.getInspectionsFormsList()
                        }
                    }
                } catch (e: JSONException) {
                    // A JSON error before the commit leaves the stored divisions unchanged; the
                    // error is only logged.
                    e.printStackTrace()
                }
            }
        } else {
            CommonFun.manageResponseCode(loginActivity, response.code())
        }
    }

    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
        progressDialog.dismiss()
        t.printStackTrace()
    }


}

/**
 * Builds a new callback for each request.
 */
fun newDivisionListCallback(dialog: ProgressDialog, activity: LoginActivity) = NewDivisionCallback(dialog, activity)
