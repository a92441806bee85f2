/*
 * Collects a starting mileage in a dialog, optionally checks it with the server, then records a
 * new TripSession and opens InspectionActivity. A click on the save button first requires a
 * non-empty field. With a connection it calls checkVehicleMileage, and without one it goes
 * straight to updateCurrentSessionAndNext. The network path reads the user token and vehicle id
 * from the "dvi-prefs" preferences. A "FAIL" responseString leads to a dialog whose callback
 * continues, and any other value continues at once. updateCurrentSessionAndNext writes the session
 * into InspectionTripActivity's shared currentSession, starts the activity with the selected page
 * id and closes this dialog.
 */
package com.pelnerel.dvi.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.pelnerel.dvi.InspectionActivity
import com.pelnerel.dvi.InspectionTripActivity
import com.pelnerel.dvi.R
import com.pelnerel.dvi.database.entity.assessment.TripSession
import com.pelnerel.dvi.network.API
import com.pelnerel.dvi.network.RetrofitClient
import com.pelnerel.dvi.utils.CommonFun
import com.pelnerel.dvi.utils.Dialogs
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Bundle keys for the two string arguments, written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [DialogFragment] subclass.
 * Use the [StartTripDialog.newInstance] factory method to
 * create an instance of this fragment.
 */
class StartTripDialog : DialogFragment() {

    private var param1: String? = null
    private var param2: String? = null
    var networkAPI: API? = null
    lateinit var sharedPref: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        // sharedPref must be set here before any click can happen, since both checkVehicleMileage
        // and updateCurrentSessionAndNext read it; the !! throws if the fragment has no activity
        // at this point.
        sharedPref = this.activity?.getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE)!!
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_end_trip_dialog, container, false)
        val evExStartMileage = v.findViewById<TextInputEditText>(R.id.et_startMileage)
        val endmilageButton = v.findViewById<Button>(R.id.btn_SaveEndMileage)
        // Touches outside the dialog no longer close it; the success path closes it itself at the
        // end of updateCurrentSessionAndNext.
        dialog?.setCanceledOnTouchOutside(false)
        endmilageButton.setOnClickListener{
            // An empty field only shows a message. Any non-empty text, numeric or not, is passed
            // on unchanged as the mileage string.
            if(evExStartMileage.text!=null && evExStartMileage.length()>0){
                if(CommonFun.isInternetConnected(this.activity as Context?)){
                    // The client is fetched only on the online path, so networkAPI stays null
                    // until the first save made with a connection.
                    networkAPI= RetrofitClient.instance
                    checkVehicleMileage(evExStartMileage.text.toString())
                } else {
                    // Offline, the mileage is not checked and the session starts directly.
                    updateCurrentSessionAndNext(evExStartMileage.text.toString())
                }
            } else {
                CommonFun.showMessage(activity as AppCompatActivity?, "Please enter start mileage")
            }
        }
        return v
    }

    private fun checkVehicleMileage(milage: String) {
        // The progress dialog is shown before the request is enqueued and dismissed in both
        // onResponse and onFailure.
        val progressDialog = CommonFun.getProgressDialog(activity as Activity?)
        progressDialog.setMessage("Checking vehicle mileage..")
        progressDialog.show()
        networkAPI?.let {
            // Missing token or vehicle id preferences are sent as empty strings, together with the
            // entered mileage.
            it.checkVehicleMileage(
                sharedPref.getString("user-token", ""),
                sharedPref.getString(
                    "vehicle_id",
                    ""
                )!!, milage
            )
                ?.enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        if (response.isSuccessful) {
                            if (response.body() != null) {
                                try {
                                    // An OkHttp body can be read only once, so its text is kept in
                                    // res before parsing.
                                    val res = response.body()!!.string()
                                    // Only an exact "FAIL" responseString goes through the dialog,
                                    // whose callback continues with the same mileage. A missing
                                    // responseString key makes get throw JSONException, which is
                                    // handled below.
                                    if (JSONObject(res).get("responseString").toString() == "FAIL") {
                                        Dialogs.genericDialogWithButton(
                                            activity!!,
                                            "", ""
                                        ) { updateCurrentSessionAndNext(milage) };
                                    } else {
                                        updateCurrentSessionAndNext(milage)

                                    }
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                    CommonFun.showMessage(activity as AppCompatActivity?, e.message, true)
                                } catch (e: JSONException) {
                                    CommonFun.showMessage(activity as AppCompatActivity?, e.message, true)
                                }

                            }
                        } else {
                            // Non-2xx codes go to CommonFun.manageResponseCode. A successful
                            // response with a null body does nothing but dismiss the progress
                            // dialog.
                            CommonFun.manageResponseCode(activity as Activity?, response.code())
                        }
                        progressDialog.dismiss()
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        CommonFun.showMessage(
                            activity as AppCompatActivity?,
                            t.message,
                            true
                        )
                        progressDialog.dismiss()

                    }

                })
        }
    }

    /**
     * Builds the session from InspectionTripActivity's shared page and assessment ids plus the
     * stored user details. startedBy joins User_Name and User_Id with a dash: a name "A" and an id
     * "7" give "A-7", and missing values give "-". startDateTime uses a fixed US-locale pattern of
     * day, abbreviated month name and year, followed by 24-hour time.
     */
    fun updateCurrentSessionAndNext(milage: String) {
        val pageId = InspectionTripActivity.selectedPageId
        val startDateTime = SimpleDateFormat("dd/MMM/yyyy HH:mm:ss", Locale.US).format(
            Date()
        )
        val pId = InspectionTripActivity.assessmentId
        val startedBy =
            sharedPref.getString("User_Name", "") + "-" + sharedPref.getString("User_Id", "")
        val startedById = sharedPref.getString("User_pid", "")
        // Assigning this field replaces any session held before. The first field is null, and the
        // remaining unnamed fields start as empty strings or zero.
        InspectionTripActivity.currentSession = TripSession(
            null,
            pId,
            startedBy,
            startedById,
            startDateTime,
            "",
            milage, "",
            pageId, 0, "", ""
        )
        // The same page id goes into both the session and the "pageId" extra. The dialog is
        // dismissed only after the activity start is requested.
        startActivity(
            Intent(activity, InspectionActivity::class.java).putExtra(
                "pageId",
                pageId
            )
        )
        dialog?.dismiss()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of StartTripDialog.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            StartTripDialog().apply {
                // Keeping the values in the arguments Bundle lets them reach onCreate again after
                // the fragment is recreated.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
