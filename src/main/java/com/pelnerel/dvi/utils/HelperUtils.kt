/*
 * Gathers helpers for setting up an S3 client, converting dp to pixels, and making three Retrofit
 * calls. Each call reads "user-token" from the "dvi-prefs" preferences and reports its outcome
 * through a caller-supplied lambda on Retrofit's callback. The forms-list call returns the raw
 * JSON of the "data" array. The per-form call decodes each Base64 zip into XML and hands it to
 * CommonFun for storage. The master-data call sends the saved divisions and can show a progress
 * dialog while it waits. When CommonFun.isInternetConnected reports no connection, none of the
 * three calls makes a request or invokes its lambda.
 */
package com.pelnerel.dvi.utils

import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import android.util.TypedValue
import com.amazonaws.ClientConfiguration
import com.amazonaws.Protocol
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelnerel.dvi.models.FormsListModel
import com.pelnerel.dvi.network.RetrofitClient
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipInputStream

/**
 * A Kotlin object, so there is a single instance; it keeps no state of its own, and each method
 * rereads preferences on every call.
 */
object HelperUtils {

    /**
     * Builds a fresh client from the stored key and token on each call; a key missing from
     * preferences is read as "".
     */
    fun initAWS(sharedPref: SharedPreferences): AmazonS3Client {
        val credentials =
            BasicAWSCredentials(
                sharedPref.getString(
                    "user-aws-key",
                    ""
                ), sharedPref.getString("user-aws-token", "")
            )

        val clientConfiguration = ClientConfiguration()
        // Failed requests are retried up to 6 times; both timeouts are in milliseconds, so 25 s to
        // connect and 40 s waiting on the socket.
        clientConfiguration.maxErrorRetry = 6
        clientConfiguration.protocol = Protocol.HTTPS
        clientConfiguration.connectionTimeout = 25000
        clientConfiguration.socketTimeout = 40000


        val s3 = AmazonS3Client(credentials, clientConfiguration)
        // The endpoint setting points the client at another S3 service, addressed path-style.
        System.getProperty("dvi.s3.endpoint")?.let {
            s3.setEndpoint(it)
            s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build())
        }
        return s3
    }

    /** The bucket's base URL, on the endpoint setting when one is given. */
    fun s3Url(bucket: String) =
        System.getProperty("dvi.s3.endpoint")?.let { "$it/$bucket/" } ?: "https://$bucket.s3.amazonaws.com/"

    /**
     * applyDimension scales by the screen density, so 16 dp on a device with density 2.0 returns
     * 32.0 px.
     */
    fun dipToPixels(context: Context, dipValue: Float): Float {
        val metrics = context.resources.displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics)
    }

    /**
     * The lambda receives (true, count, data JSON) for a non-empty list, (false, 0, "") for an
     * empty one, and (false, 0, message) for an HTTP error or a transport failure.
     */
    fun getInspectionsFormsList(mContext: Context, unit: (Boolean, Int, String) -> Unit) {
        val sharedPref =
            mContext.getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE)
        if (CommonFun.isInternetConnected(mContext)) {
            RetrofitClient.instance
                .getInspectionFormsList(
                    sharedPref.getString(
                        "user-token",
                        ""
                    )
                )
                .enqueue(object : retrofit2.Callback<ResponseBody> {
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        if (response.isSuccessful) {
                            if (response.body() != null) {
                                val result = response.body()!!.string()
                                // The "data" value is turned back into JSON text, so the same
                                // string can be parsed here and passed on unchanged to the caller.
                                val responseModel = JSONObject(result).get("data").toString()
                                // The TypeToken keeps the generic List<FormsListModel> type that
                                // erasure would otherwise drop; the parsed list is used only for
                                // its size.
                                val list =
                                    Gson().fromJson<List<FormsListModel>>(
                                        responseModel,
                                        object : TypeToken<List<FormsListModel?>?>() {}.getType()
                                    )
                                println("Size ${list.size}")
                                if (list.isNotEmpty()) {
                                    unit(true, list.size, responseModel)
                                } else {
                                    unit(false, 0, "")
                                }
                            }
                        } else {
                            // A non-2xx status is turned into a message by
                            // CommonFun.manageResponseCode and reported with a count of 0.
                            unit(false, 0, CommonFun.manageResponseCode(response.code()))
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        unit(false, 0, t.message ?: "Api Failure")
                    }
                })
        }
    }

    /**
     * Forms marked "InActive" or "N" are not downloaded; getInspectionForm requests the rest, and
     * callers count its callbacks against them.
     */
    fun isRequested(form: FormsListModel) = form.active != "InActive" && form.active != "N"

    /**
     * Enqueues one independent request per form that passes isRequested. The lambda runs once per
     * finished request, and the calls may complete in any order.
     */
    fun getInspectionForm(
        mContext: Context,
        forms: List<FormsListModel>,
        unit: (Boolean, String) -> Unit
    ) {
        val sharedPref =
            mContext.getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE)
        if (CommonFun.isInternetConnected(mContext)) {
            for (i in forms.indices) {
                if (isRequested(forms[i])) {
                    RetrofitClient.instance
                        .getInspectionForm(
                            sharedPref.getString(
                                "user-token",
                                ""
                            ), forms[i].assessmentFormId
                        )
                        .enqueue(object : retrofit2.Callback<ResponseBody> {
                            override fun onResponse(
                                call: Call<ResponseBody>,
                                response: Response<ResponseBody>
                            ) {
                                if (response.isSuccessful) {
                                    if (response.body() != null) {
                                        try {
                                            val result = response.body()!!.string()
                                            // The comparison uses equals on the parsed value, so
                                            // it matches only when org.json stored the field as
                                            // the Integer 0; any other responseType goes to the
                                            // error branch.
                                            if (JSONObject(result).get("responseType") == 0) {
                                                val responseModel =
                                                    JSONObject(result).get("data")

                                                // "data" is a Base64-encoded zip whose first entry holds the form XML
                                                val unzippedBytes = ByteArrayOutputStream()
                                                // Decompression copies at most 1024 bytes per read
                                                // into the growing output buffer.
                                                val buffer = ByteArray(1024)
                                                val byteData: ByteArray =
                                                    Base64.decode(
                                                        responseModel.toString(),
                                                        Base64.DEFAULT
                                                    )
                                                val byteStream: InputStream =
                                                    ByteArrayInputStream(byteData)
                                                val zis = ZipInputStream(byteStream)
                                                // Moves the stream to the first entry. read then
                                                // returns -1 at the end of that entry, so any later
                                                // entries in the zip are not read.
                                                zis.nextEntry
                                                var len: Int
                                                while (zis.read(buffer).also { len = it } != -1) {
                                                    unzippedBytes.write(buffer, 0, len)
                                                }
                                                // The bytes are decoded with the platform default
                                                // charset, which is UTF-8 on Android.
                                                val convertedStr = String(unzippedBytes.toByteArray())
                                                val xml =
                                                    CommonFun.convertToDocument(convertedStr) ?: return
                                                // The parsed document is passed to CommonFun, and
                                                // only after that returns is success reported, with
                                                // the text "updated".
                                                CommonFun.convertDocumentToForm(mContext, xml)
                                                unit(true, "updated")
                                            } else {
                                                // If "message" is absent, JSONObject.get throws a
                                                // JSONException, which the catch below reports with
                                                // the exception's own message.
                                                unit(
                                                    false,
                                                    JSONObject(result).get("message") as String?
                                                        ?: "API Error"
                                                )
                                            }

                                        } catch (e: IOException) {
                                            e.printStackTrace()
                                            unit(false, e.message ?: "Api Failure")
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                            unit(false, e.message ?: "Api Failure")
                                        }
                                    }
                                } else {
                                    unit(false, CommonFun.manageResponseCode(response.code()))
                                }
                            }

                            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                                unit(false, t.message ?: "Api Failure")
                            }
                        })
                }
            }
        }
    }

    /**
     * Precondition: "divisionKey" must already be saved, because the !! below throws when the set
     * is absent. On success the lambda receives the "data" value as JSON text.
     */
    fun getFetchMasterDataAPI(mContext: Context, showProgress: Boolean, unit: (Boolean, String) -> Unit) {
        val sharedPref =
            mContext.getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE)
        val divisionSet = sharedPref.getStringSet("divisionKey", null)
        // The set is copied into a list so it can be sent as an array; its order follows the set's
        // iteration order.
        var division = ArrayList<String>()
        division.addAll(divisionSet!!)
        if (CommonFun.isInternetConnected(mContext)) {
            // Declared outside the callback so that both onResponse and onFailure can reach the
            // same dialog.
            var dialog: ProgressDialog? = null
            if (showProgress) {
                dialog = CommonFun.getProgressDialog(mContext)
                dialog?.setMessage("Updating Vehicles Data...")
                dialog?.show()
            }
            // The call is kept in a local variable before enqueuing; the enqueue below runs it
            // asynchronously, and this method returns at once.
            val call: Call<ResponseBody> = RetrofitClient.instance.getMasterData(
                sharedPref.getString(
                    "user-token",
                    ""
                ), division.toTypedArray()
            )
            call.enqueue(object : retrofit2.Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // The dialog exists only when showProgress is true. Both callbacks dismiss it before
                    // calling unit.
                    if (showProgress) {
                        dialog?.dismiss()
                    }
                    if (response.isSuccessful) {
                        if (response.body() != null) {
                            val result = response.body()!!.string()
                            val responseModel = JSONObject(result).get("data").toString()
                            // Success passes the "data" field unchanged as text; the caller is
                            // responsible for parsing it.
                            unit(true, responseModel)
                        }
                    } else {
                        // Errors follow the same status-code mapping used by the two form calls
                        // above.
                        unit(false, CommonFun.manageResponseCode(response.code()))
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    if (showProgress) {
                        dialog?.dismiss()
                    }
                    unit(false, t.message ?: "Api Failure")
                }
            })
        }
    }
}
