/*
 * Retrofit callback that closes the progress dialog and passes the text of a successful response
 * body to LoginActivity.updateUI. Non-success HTTP codes go to CommonFun.manageResponseCode. A
 * successful response with no body does nothing further.
 */
package com.pelnerel.dvi

import android.app.ProgressDialog
import com.pelnerel.dvi.utils.CommonFun
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

internal class EmployeePasswordCallback(
    private val mProgressDialog: ProgressDialog,
    private val activity: LoginActivity
) : Callback<ResponseBody?> {
    override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
        mProgressDialog.dismiss()
        if (response.isSuccessful) {
            if (response.body() != null) {
                try {
                    // string() consumes the body, so it is read once; an IOException is logged
                    // and its message shown.
                    activity.updateUI(response.body()!!.string())
                } catch (e: IOException) {
                    e.printStackTrace()
                    CommonFun.showMessage(activity, e.message)
                }
            }
        } else {
            CommonFun.manageResponseCode(activity, response.code())
        }
    }

    /**
     * Network or conversion failures only dismiss the dialog and print the stack trace; nothing is
     * shown to the user.
     */
    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
        mProgressDialog.dismiss()
        t.printStackTrace()
    }
}

/**
 * Builds a new callback for each request it is passed to.
 */
internal fun setEmployeePasswordCallback(dialog: ProgressDialog, activity: LoginActivity) = EmployeePasswordCallback(dialog, activity)
