/*
 * Receives the employee-login reply, keeps the body text in loginActivity.responseData and passes
 * it to updateUI. Read errors are shown to the user, and any non-success HTTP status is reported
 * as an invalid company name.
 */
package com.pelnerel.dvi

import android.app.ProgressDialog
import com.pelnerel.dvi.utils.CommonFun
import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EmployeeLoginCallback(
    private val progressDialog: ProgressDialog, private val loginActivity: LoginActivity
) :
    Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
        progressDialog.dismiss()
        if (response.isSuccessful) {
            if (response.body() != null) {
                try {
                    // string() reads the whole body in one call and can throw IOException, which
                    // the catch below turns into an on-screen message.
                    loginActivity.responseData = response.body()!!.string()
                    loginActivity.updateUI(loginActivity.responseData)
                } catch (e: IOException) {
                    e.printStackTrace()
                    CommonFun.showMessage(loginActivity, e.message)
                }
            }
        } else {
            // Every non-success status code gets this same message; there is no code-specific
            // handling here.
            CommonFun.showMessage(loginActivity, "Invalid Company Name")
        }
    }

    /**
     * On network failures only the spinner is closed and the error logged; no message is shown.
     */
    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
        progressDialog.dismiss()
        t.printStackTrace()
    }


}

fun callEmployeeLoginCallback(dialog: ProgressDialog, activity: LoginActivity) = EmployeeLoginCallback(dialog, activity)
