/*
 * Handles the reply that carries an inspection form. When "responseType" is 0, the "data" text is
 * base64-decoded, read as a zip archive, and its first entry is turned into an XML string. That
 * string is parsed by CommonFun.convertToDocument and turned into a form by
 * CommonFun.convertDocumentToForm. Any other responseType closes the progress dialog and shows the
 * server's "message". I/O errors are shown, JSON errors are logged, and error HTTP codes go to
 * CommonFun.manageResponseCode.
 */
package com.pelnerel.dvi

import android.app.ProgressDialog
import android.util.Base64
import com.pelnerel.dvi.utils.CommonFun
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipInputStream
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InspectionFormCallback(
    private val progressDialog: ProgressDialog,
    private val loginActivity: LoginActivity
) :
    Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
        if (response.isSuccessful) {
            if (response.body() != null) {
                try {
                    val responseJson = JSONObject(response.body()!!.string())

                    // get returns Object, and the comparison uses equals, so only a JSON number 0
                    // parsed as an Integer matches. For example, "responseType": 0 matches, but
                    // "responseType": "0" goes to the else branch.
                    if(responseJson.get("responseType")==0) {
                        val responseString= responseJson.get("data")

                        // The form arrives as a base64-encoded zip; unpack its first entry
                        val outputStream = ByteArrayOutputStream()
                        val decodedBytes = Base64.decode(responseString.toString(), Base64.DEFAULT)
                        val inputStream: InputStream = ByteArrayInputStream(decodedBytes)
                        val zipInputStream = ZipInputStream(inputStream)
                        // nextEntry positions the stream on the first entry, and reads stop at
                        // that entry's end, so later entries are ignored. If the archive has no
                        // entry, read returns -1 at once and formXml is empty.
                        zipInputStream.nextEntry
                        val buffer = ByteArray(1024)
                        var len: Int
                        // The data is copied in 1024-byte chunks. A 2500-byte entry takes reads of
                        // 1024, 1024 and 452 bytes, then -1.
                        while (zipInputStream.read(buffer).also { len = it } != -1) {
                            outputStream.write(buffer, 0, len)
                        }
                        // String(bytes) decodes with the platform default charset, which is UTF-8
                        // on Android.
                        val formXml =  String(outputStream.toByteArray())

                        val document = CommonFun.convertToDocument(formXml)
                        // A document that fails to parse ends handling here without a message.
                        if (document == null)
                            return
                        CommonFun.convertDocumentToForm(loginActivity,document)
                    }
                    else{
                        progressDialog.dismiss()
                        // A missing "message" key throws JSONException, which is caught below and
                        // only logged.
                        CommonFun.showMessage(loginActivity,responseJson.get("message") as String?,true)
                    }
                  } catch (e: IOException) {
                // The IOException comes from reading the response body or the zip stream.
                e.printStackTrace()
                CommonFun.showMessage(loginActivity, e.message, true)
                } catch (e: JSONException) {
                e.printStackTrace()
                }
            }
        } else {
        CommonFun.manageResponseCode(loginActivity, response.code())
    }
    }

    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
        CommonFun.showMessage(loginActivity, t.message, true)
    }


}

/**
 * Builds a fresh callback for each request, bound to its dialog and activity.
 */
fun inspectionFormCallback(dialog: ProgressDialog, activity: LoginActivity) = InspectionFormCallback(dialog, activity)
