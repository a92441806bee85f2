/*
 * Handles the server's reply to a division-list request made from LoginActivity. The progress
 * dialog is closed, the reply's "data" field is parsed with Gson into DivisonModel entries, and
 * their names are stored in the "dvi-prefs" shared preferences under "allDivision". A
 * DivisionDialog is then opened from the raw "data" text. The raw text is kept in
 * loginActivity.divisonDataResponse and the dialog in loginActivity.divisionDialog, so the
 * activity holds both afterwards. Error HTTP codes go to CommonFun.manageResponseCode, and
 * transport failures are only logged.
 */
package com.pelnerel.dvi

import android.app.ProgressDialog
import android.content.Context
import androidx.fragment.app.FragmentTransaction
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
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

class DivisionResponseCallback(
    private val progressDialog: ProgressDialog, private val loginActivity: LoginActivity
) :
    Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
        // The dialog is dismissed before any branching, so every reply closes it, including one
        // that later fails to parse.
        progressDialog.dismiss()
        if (response.isSuccessful) {
            if (response.body() != null) {
                try {
                    // JSONObject and getString throw JSONException if the body is not JSON or lacks
                    // "data"; it is caught below, and no dialog opens.
                    val jsonObj = JSONObject(response.body()!!.string())
                    loginActivity.divisonDataResponse = jsonObj.getString("data")
                    // The anonymous TypeToken subclass keeps the generic List type at run time, so
                    // Gson builds DivisonModel objects rather than generic maps.
                    val type: Type = object : TypeToken<List<DivisonModel?>?>() {}.type
                    val divisonModelList: List<DivisonModel> =
                        Gson().fromJson(loginActivity.divisonDataResponse, type)
                    val listOfDivison = divisonModelList.map { it.divisionName }
                    loginActivity.getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE).edit()
                        .putStringSet("allDivision", HashSet<String>().apply {
                            addAll(listOfDivison)
                        })
                        .commit()
                    val ft: FragmentTransaction = loginActivity.supportFragmentManager.beginTransaction()
                    loginActivity.divisionDialog = DivisionDialog.newInstance(
                        loginActivity.divisonDataResponse ?: "[]",
                        loginActivity
                    )
                    // show(ft, tag) commits the transaction begun above, so that transaction must
                    // not be committed separately.
                    loginActivity.divisionDialog?.show(
                        ft,
                        "DivisonAlertDialog"
                    )
                } catch (e: JSONException) {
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
 * Builds a new callback for each request, because each callback holds the dialog it must dismiss.
 */
fun divisionListCallback(dialog: ProgressDialog, activity: LoginActivity) = DivisionResponseCallback(dialog, activity)
