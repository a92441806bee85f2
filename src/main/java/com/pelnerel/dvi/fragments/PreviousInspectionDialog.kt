/*
 * Shows a vehicle's earlier inspection events in a list and, on submit, opens one of two follow-up
 * dialogs. The factory stores the label and events both in companion fields and in a Bundle, with
 * the events as JSON, and onCreateView reads them back from the Bundle before using them. The scan
 * of the events sets hasSafetyIssue, which picks the safety-issue dialog over the start-trip
 * dialog. An empty list closes this dialog at once and opens the start-trip dialog.
 */
package com.pelnerel.dvi.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelnerel.dvi.adapters.PreviousInspectionAdapter
import com.pelnerel.dvi.databinding.DialogPreviousInspectionBinding
import com.pelnerel.dvi.models.InspectionEvents

/**
 * Holds the vehicle label and events in the companion and in its arguments; onCreateView takes
 * them back from the arguments, so a dialog the framework restores after the process ended shows
 * the events it was made with.
 */
class PreviousInspectionDialog : DialogFragment() {

    lateinit var mContext: Context
    private lateinit var mBinding: DialogPreviousInspectionBinding
    /**
     * Lazy, so each follow-up dialog is built on first use and reused for the rest of this
     * instance.
     */
    private val startTripDialog: StartTripDialog by lazy {
        StartTripDialog.newInstance("","")
    }
    private val hasSafetyIssueDialog: HasSafetyIssueDialog by lazy {
        HasSafetyIssueDialog.newInstance()
    }
    var hasSafetyIssue = false
    var fromPreInspection = false

    companion object {
        /**
         * Companion fields are shared by every instance and overwritten by each newInstance call
         * and each onCreateView.
         */
        var param :String? = null
        var list : List<InspectionEvents> = listOf()
        @JvmStatic
        fun newInstance(context: Activity,param1: String, param2: List<InspectionEvents>,fromPreInspection: Boolean) =
            PreviousInspectionDialog().apply {
                param = param1
                list = param2
                arguments = Bundle().apply {
                    putString("param", param1)
                    // The list goes in as a JSON string, because it is kept in a Bundle as text.
                    putString("list", Gson().toJson(param2))
                }
                this.fromPreInspection = fromPreInspection
                mContext = context
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mBinding = DialogPreviousInspectionBinding.inflate(inflater,container,false)
        dialog?.setCanceledOnTouchOutside(false)
        arguments?.let {
            param = it.getString("param")
            // The anonymous TypeToken keeps the generic element type, so Gson yields
            // InspectionEvents rather than untyped maps.
            list = Gson().fromJson(it.getString("list"), object : TypeToken<List<InspectionEvents>>() {}.type)
        }
        mBinding.tvInsTitle.text = "Last known issues for Vehicle $param"
        if (list.isNotEmpty()) {
            for (i in list.indices) {
                // The match ignores case, so "y" counts too; isResolved must equal the string "3".
                // The first match ends the scan.
                if (list[i].isSafetyIssue.equals("Y",true) && "3" == list[i].isResolved) {
                    hasSafetyIssue = true
                    break
                }
            }
            mBinding.rvInspection.adapter = PreviousInspectionAdapter(requireContext(), list)
        } else {
            dismiss()
            activity?.supportFragmentManager?.beginTransaction()
                ?.let { startTripDialog.show(it,"AlertDialog") }
        }
        mBinding.submitButton.setOnClickListener {
            activity?.supportFragmentManager?.beginTransaction()?.let { transaction ->
                if (hasSafetyIssue) {
                    hasSafetyIssueDialog.show(transaction,"AlertDialog")
                } else {
                    startTripDialog.show(transaction, "AlertDialog")
                }
            }
            // The next dialog's show is queued before this one is dismissed.
            dialog?.dismiss()
        }
        return mBinding.root
    }
}
