/*
 * Shows a checkable list of divisions and passes the ids of the checked ones to the owning
 * PreferenceActivity for a master-data fetch. newInstance parses the JSON list and stores the
 * activity reference. It also pre-checks divisions whose ids appear in the activity's
 * savedDivisionIds. onCreateView hands that same list object, together with this dialog, to
 * UpdateDivisionAdapter. On submit, onSelected collects the checked ids and calls
 * getFetchMasterDataAPI, or shows a toast when none are checked.
 */
package com.pelnerel.dvi.fragments

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelnerel.dvi.adapters.UpdateDivisionAdapter
import com.pelnerel.dvi.databinding.DialogInspectionDivisionBinding
import com.pelnerel.dvi.models.DivisonModel
import com.pelnerel.dvi.preference.PreferenceActivity

class UpdateDivisionsDialog : DialogFragment() {

    private lateinit var mBinding: DialogInspectionDivisionBinding

    /**
     * Set by newInstance; serves as the layout manager's context, the toast context and the target
     * of the fetch call.
     */
    var mContext: PreferenceActivity? = null

    var divisonList = mutableListOf<DivisonModel>()



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View? {
        mBinding = DialogInspectionDivisionBinding.inflate(inflater, container, false)


        mBinding.rvDivision.layoutManager = LinearLayoutManager(mContext)
        // The adapter receives the list object itself, so onSelected reads the isChecked values
        // held in these same items.
        mBinding.rvDivision.adapter= UpdateDivisionAdapter(this,divisonList)

        mBinding.submitButton.setOnClickListener {
        onSelected()
        }

        return mBinding.root
    }

    fun onSelected(){
        val list = mutableListOf<DivisonModel>()
        divisonList.forEach {
               if(it.isChecked)
                   list.add(it)
        }

        // Ids keep divisonList order: with items A, B and C where A and C are checked, the result
        // is [A.id, C.id].
        val stringList = list.map { it.id }

        if(stringList.isNotEmpty()){
            // The dialog is handed over together with the ids, and nothing here dismisses it. With
            // a null mContext, nothing happens.
            mContext?.getFetchMasterDataAPI(stringList.toMutableList(),this.dialog)
        }else{
            Toast.makeText(mContext,"Please select at least one division",Toast.LENGTH_LONG).show()

        }

    }

    companion object {
        /**
         * Builds the dialog from a JSON list of divisions, pre-checking
         * those already selected in the given activity.
         */
        @JvmStatic
        fun newInstance(param1: String,context: PreferenceActivity) =
            UpdateDivisionsDialog().apply {
                mContext=context
                // TypeToken carries the generic List<DivisonModel> type so that Gson builds
                // DivisonModel items.
                val listType = object : TypeToken<List<DivisonModel>>() {}.type
                divisonList = Gson().fromJson<List<DivisonModel>>(param1,listType).toMutableList()
                // With no saved ids or an empty list, no item is changed here, and each keeps the
                // isChecked value Gson gave it.
                var savedIds = mContext?.savedDivisionIds;
                if(savedIds != null && savedIds.isNotEmpty()){
                    for(item in divisonList){
                    for (selected in savedIds!!){
                        // Ids are matched case-insensitively against every entry in the activity's
                        // savedDivisionIds. Each match starts out checked.
                        if(selected.equals(item.id,true)){
                            item.isChecked = true
                        }
                    }
                    }
                }





            }
    }
}
