package com.pelnerel.dvi

import android.app.ProgressDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelnerel.dvi.fragments.PreviousInspectionDialog
import com.pelnerel.dvi.models.PreviousInspectionModel
import com.pelnerel.dvi.utils.CommonFun
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class LastKnownIssuesCallback(
        private val progressDialog: ProgressDialog,
        private val activity: InspectionTripActivity
) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // Dismissed before any branch so the progress dialog closes on every response, success or
        // not.
        progressDialog.dismiss()
        if (response.isSuccessful) {
            if (response.body() != null) {
                // An OkHttp ResponseBody can be read only once, so the text is captured here and
                // parsed from the string.
                val resString: String = response.body()!!.string()
                val responseJson = JSONObject(resString)
                // Only the "data" member is turned back into JSON text for Gson. An absent or null
                // member gives "" or "null", and so a null model.
                val dataString = responseJson.optString("data")
                val type = object : TypeToken<PreviousInspectionModel>() {}.type
                // The model goes into the companion so it outlives this callback. A vehicle with no
                // previous inspection (no model or no inspectionEvents) gets an empty list, and the
                // dialog goes straight on to the start-trip dialog.
                InspectionTripActivity.inspectionModel =
                        Gson().fromJson<PreviousInspectionModel>(dataString, type)
                activity.preInspectionDialog = PreviousInspectionDialog.newInstance(
                        activity,
                        activity.sharedPref.getString("vehicle_name", "").toString(),
                        InspectionTripActivity.inspectionModel?.inspectionEvents ?: emptyList(),
                        false
                )
                val ft = activity.supportFragmentManager.beginTransaction()
                activity.preInspectionDialog.show(ft, "AlertDialog")
            }
        } else {
            // Status codes outside 2xx go to manageResponseCode.
            CommonFun.manageResponseCode(activity, response.code())
        }
    }

    /**
     * A failed call only closes the dialog and logs the trace. The user sees no message.
     */
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        progressDialog.dismiss()
        t.printStackTrace()
    }
}
