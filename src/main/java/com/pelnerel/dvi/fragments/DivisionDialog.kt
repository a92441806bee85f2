package com.pelnerel.dvi.fragments

import android.app.Activity
import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelnerel.dvi.InspectionTripActivity
import com.pelnerel.dvi.LoginActivity
import com.pelnerel.dvi.LoginAs
import com.pelnerel.dvi.PreInspectionActivity
import com.pelnerel.dvi.VehicleIssuesActivity
import com.pelnerel.dvi.adapters.DivisionAdapters
import com.pelnerel.dvi.databinding.DialogInspectionDivisionBinding
import com.pelnerel.dvi.models.DivisonModel
import com.pelnerel.dvi.utils.CommonFun

/**
 * A simple [Fragment] subclass.
 * Use the [DivisionDialog.newInstance] factory method to
 * create an instance of this fragment.
 */
class DivisionDialog : DialogFragment() {
    /**
     * Bound in onCreateView, so it is only valid between that call and the view's destruction.
     */
    lateinit var mBinding: DialogInspectionDivisionBinding
    /**
     * Assigned by newInstance or newUpdateInstance, and again in onAttach, where a dialog the system
     * rebuilds (after rotation) gets its new activity; onSelected picks its branch from this
     * object's runtime type.
     */
    lateinit var mActivity: Activity
    /**
     * Built from the JSON passed to a factory; each model's isChecked flag marks it as selected.
     * It is kept in the saved state, so a rebuilt dialog shows the same divisions and ticks.
     */
    var divisonList = mutableListOf<DivisonModel>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as Activity
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("divisions", Gson().toJson(divisonList))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        savedInstanceState?.getString("divisions")?.let {
            divisonList = Gson().fromJson<List<DivisonModel>>(it, object : TypeToken<List<DivisonModel>>() {}.type).toMutableList()
        }
        // Inflate the layout for this fragment
        mBinding = DialogInspectionDivisionBinding.inflate(inflater, container, false)

        val layoutManager = LinearLayoutManager(context)
        mBinding.rvDivision.layoutManager = layoutManager
        // The adapter gets this same list object, so onSelected sees whatever isChecked values are
        // set on these models.
        mBinding.rvDivision.adapter = DivisionAdapters(this, divisonList)

        mBinding.submitButton.setOnClickListener {
            onSelected()
        }
        return mBinding.root
    }

    /**
     * Collects the ids of checked divisions. If none are checked, a message is shown and the
     * dialog stays open. Otherwise the dialog is dismissed and the hosting activity is called with
     * the selection.
     */
    fun onSelected() {

        // Get Selected Division
        val selectedIds = divisonList.filter { it.isChecked }.map { it.id }

        // Call API based on Activity type
        if (selectedIds.isNotEmpty()) {
            // An activity type not listed here does nothing, and the dialog stays open. Only the
            // LoginActivity branch skips storing divisionKey.
            when (mActivity) {
                is LoginActivity -> {
                    // Fetch master data for the selected divisions
                    dialog?.dismiss()
                    (mActivity as LoginActivity).getFetchMasterDataAPI(selectedIds)
                }

                is PreInspectionActivity -> {
                    // Update data based on selected divisions
                    dialog?.dismiss()

                    // Save Selected Division Key
                    val divisionData: SharedPreferences =
                        mActivity.getSharedPreferences("dvi-prefs", MODE_PRIVATE)
                    val ed = divisionData.edit()
                    // A HashSet drops repeated ids, so ["a", "a", "b"] is stored as {"a", "b"}.
                    val editSet: MutableSet<String> = HashSet()
                    for (divisionId in selectedIds) {
                        editSet.add(divisionId)
                    }
                    // commit() blocks until the write finishes, so the new set is on disk before
                    // updateData() runs.
                    ed.putStringSet("divisionKey", editSet).commit()
                    (mActivity as PreInspectionActivity).updateData()
                }

                is VehicleIssuesActivity -> {
                    // Update data based on selected divisions
                    dialog?.dismiss()

                    // Save Selected Division Key
                    val divisionData: SharedPreferences =
                        mActivity.getSharedPreferences("dvi-prefs", MODE_PRIVATE)
                    val ed = divisionData.edit()
                    val editSet: MutableSet<String> = HashSet()
                    for (divisionId in selectedIds) {
                        editSet.add(divisionId)
                    }
                    ed.putStringSet("divisionKey", editSet).commit()
                    (mActivity as VehicleIssuesActivity).updateData()
                }

                is InspectionTripActivity -> {
                    // Update data based on selected divisions
                    dialog?.dismiss()

                    // Save Selected Division Key
                    val divisionData: SharedPreferences =
                        mActivity.getSharedPreferences("dvi-prefs", MODE_PRIVATE)
                    val ed = divisionData.edit()
                    val editSet: MutableSet<String> = HashSet()
                    for (divisionId in selectedIds) {
                        editSet.add(divisionId)
                    }
                    ed.putStringSet("divisionKey", editSet).commit()
                    (mActivity as InspectionTripActivity).updateData()
                }

                is LoginAs -> {
                    // Update data based on selected divisions
                    dialog?.dismiss()

                    // Save Selected Division Key
                    val divisionData: SharedPreferences =
                        mActivity.getSharedPreferences("dvi-prefs", MODE_PRIVATE)
                    val ed = divisionData.edit()
                    val editSet: MutableSet<String> = HashSet()
                    for (divisionId in selectedIds) {
                        editSet.add(divisionId)
                    }
                    ed.putStringSet("divisionKey", editSet).commit()
                    (mActivity as LoginAs).updateData()
                }
            }
        } else {
            // The last argument is passed as true to CommonFun.showMessage.
            CommonFun.showMessage(mActivity, "Please select at least one division", true)
        }


    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, mContext: LoginActivity): DivisionDialog =
            DivisionDialog().apply {
                // This factory accepts only a LoginActivity and never preselects divisions.
                mActivity = mContext

                val listType = object : TypeToken<List<DivisonModel>>() {}.type
                // param1 must be a JSON array of DivisonModel objects.
                divisonList = Gson().fromJson<List<DivisonModel>>(param1, listType).toMutableList()
            }

        @JvmStatic
        fun newUpdateInstance(param1: String, mContext: Activity): DivisionDialog =
            DivisionDialog().apply {
                mActivity = mContext

                val listType = object : TypeToken<List<DivisonModel>>() {}.type
                divisonList = Gson().fromJson<List<DivisonModel>>(param1, listType).toMutableList()

                // Get division key set
                val sp = mActivity.getSharedPreferences("dvi-prefs", MODE_PRIVATE)
                // Null when no selection has been saved yet; then every division keeps its parsed
                // isChecked value.
                val spData = sp?.getStringSet("divisionKey", null)

                spData?.let {
                    for (division in divisonList) {
                        for (data in spData) {
                            // Ids match case-insensitively, so a stored "abc" checks the division
                            // whose id is "ABC".
                            if (data.equals(division.id, true)) {
                                division.isChecked = true
                            }
                        }
                    }
                }
            }
    }
}
