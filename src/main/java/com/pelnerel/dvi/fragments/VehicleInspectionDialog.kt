/*
 * Shows a dialog where the user picks a vehicle by description from an autocomplete list loaded
 * from the Room database. On a match, the vehicle's id, its name and the typed text go into the
 * "dvi-prefs" shared preferences. The hosting activity then decides the next step: pre-inspection
 * either opens the trip screen when today's assessment exists or asks the host to load form
 * details, vehicle issues refreshes its list, and any other host opens the issues screen. On
 * dismiss, a pre-inspection host is closed when no vehicle id is stored.
 */
package com.pelnerel.dvi.fragments

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.DialogFragment
import com.pelnerel.dvi.InspectionTripActivity
import com.pelnerel.dvi.PreInspectionActivity
import com.pelnerel.dvi.VehicleIssuesActivity
import com.pelnerel.dvi.database.DbManager
import com.pelnerel.dvi.database.entity.Vehicles
import com.pelnerel.dvi.databinding.FragmentSearchVehicleDialogBinding
import com.pelnerel.dvi.utils.AssessmentData
import com.pelnerel.dvi.utils.CommonFun
import java.util.Date

class VehicleInspectionDialog : DialogFragment() {
  private lateinit var mBinding: FragmentSearchVehicleDialogBinding
  var mContext: Activity? = null
  lateinit var sharedPref: SharedPreferences
  private var mList: List<Vehicles>? = null
  companion object {
    @JvmStatic
    fun newInstance(): VehicleInspectionDialog {
      return VehicleInspectionDialog()
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?): View {
    mBinding = FragmentSearchVehicleDialogBinding.inflate(inflater, container, false)
    dialog?.setCanceledOnTouchOutside(false)
    mContext = requireActivity()
    // The vehicle list is read once per view creation, and both the search and the dropdown use
    // this snapshot.
    mList = DbManager.getRoomDbInstance(mContext!!)?.vehicleDao()?.getAllVehicles()
    mBinding.findVehicleBtn.setOnClickListener {
      // Matching is exact on vehicle_desc, ignoring case, so "abc 12" matches "ABC 12" but a
      // partial entry matches nothing. Only the first match is used.
      val list=    mList?.filter { it.vehicle_desc.equals(mBinding.textInputLayout.text.toString(), ignoreCase = true) }
      if (list.isNullOrEmpty().not()){
     sharedPref = mContext!!.getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE)
        // A null id or name is stored as an empty string, and onDismiss treats an empty vehicle_id
        // as no vehicle chosen.
        sharedPref.edit().putString("vehicle_id", list!![0].vehicle_id ?: "").apply()
        sharedPref.edit().putString("vehicle_name", list[0].vehicle_name ?: "").apply()
        sharedPref.edit().putString("vehicle_number", mBinding.textInputLayout.text.toString()).apply()
        // The check uses today's date formatted dd/MM/yyyy and the id saved just above, so it must
        // run after that write.
        val isCurrentDateExist = DbManager.getRoomDbInstance(mContext!!)?.assessmentDao()?.checkAssessmentForToday(CommonFun.dateFormatter("dd/MM/yyyy",Date()),sharedPref.getString("vehicle_id","")!!)
          if(mContext is PreInspectionActivity){
            if(isCurrentDateExist!!.isNotEmpty()){
              CommonFun.setUpdateFormDetails(mContext!!)
              startActivity(Intent(mContext, InspectionTripActivity::class.java))
              // This dismiss triggers onDismiss, which now finds a stored vehicle id and so does
              // not go back.
              dismiss()
              mContext!!.finish()
            }else {
              dismiss()
              (mContext as PreInspectionActivity).findFormDetails()
            }
            // Assessment data is cleared after either pre-inspection branch.
            AssessmentData.clearData()
          }
          else if(mContext is VehicleIssuesActivity) {
            dismiss()
            CommonFun.setUpdateFormDetails(mContext!!)
            (mContext as VehicleIssuesActivity).getVehicleIssues()
          }
          else {
            startActivity(Intent(activity, VehicleIssuesActivity::class.java))
            dismiss()
          }
      }else{
        mBinding.textInputLayout.error="Invalid Vehicle"

      }

    }
   mBinding.tvSearchTitle.text = "Enter Vehicle Number"
    val vNumber = mContext!!.getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE).getString("vehicle_number", "")
    if(!vNumber.isNullOrEmpty()){
      // The last stored vehicle text is prefilled so a returning user can search again directly.
      mBinding.textInputLayout.setText(vNumber)
    }
    val adapter: ArrayAdapter<String> = ArrayAdapter<String>(
      mContext!!,
      android.R.layout.simple_dropdown_item_1line,
      mList!!.map { it.vehicle_desc }.toTypedArray()
    )

    mBinding.textInputLayout.setAdapter(adapter)
     // Suggestions appear after the first typed character.
     mBinding.textInputLayout.threshold = 1

    return mBinding.root
  }
  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    // Leave the pre-inspection screen when no vehicle has been chosen
    if(mContext is PreInspectionActivity){
      val vehicleId = (mContext as PreInspectionActivity).getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE).getString("vehicle_id", "")
      if (vehicleId.isNullOrEmpty()){
        activity?.onBackPressed()
      }
    }
  }
}
