/*
 * Processes the master-data reply. The "data" field is kept as text in
 * loginActivity.masterDataResponse, mapped with Gson to a MasterDataModel, and passed to
 * loginActivity.saveVehiclesDataInDB. Error HTTP codes go to CommonFun.manageResponseCode, and
 * transport failures only close the dialog and log.
 */
package com.pelnerel.dvi

import android.app.ProgressDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelnerel.dvi.models.MasterDataModel
import com.pelnerel.dvi.utils.CommonFun
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MasterDataResponseCallback(
    private val progressDialog: ProgressDialog, private val loginActivity: LoginActivity
) :
    Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
        progressDialog.dismiss()
        if (response.isSuccessful) {
            if (response.body() != null) {
                val jsonObj = JSONObject(response.body()!!.string())
                // toString() turns a nested JSON object back into JSON text, so Gson can parse it
                // again below.
                loginActivity.masterDataResponse = jsonObj.get("data").toString()

                // For this non-generic class, the token gives the same Type as
                // MasterDataModel::class.java.
                val type = object : TypeToken<MasterDataModel>() {}.type
                val masterDataModel = Gson().fromJson<MasterDataModel>(
                    loginActivity.masterDataResponse!!,
                    type
                )
                // The parsed model is handed to the activity, which decides how it is saved.
                loginActivity.saveVehiclesDataInDB(masterDataModel)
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
fun masterDataCallback(dialog: ProgressDialog, activity: LoginActivity) = MasterDataResponseCallback(dialog, activity)
