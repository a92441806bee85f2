/*
 * Shows a dialog telling the user that a safety issue was marked. Its single button asks the host
 * activity to finish, sets InspectionActivity.markedSafetyIssue and dismisses the dialog. The
 * button's label depends on InspectionActivity.finishInspectionIfSafetyIssue, but the click does
 * the same thing either way.
 */
package com.pelnerel.dvi.fragments.inspection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.pelnerel.dvi.InspectionActivity
import com.pelnerel.dvi.R
import com.pelnerel.dvi.databinding.DialogDriveInspectAlertBinding

/**
 * These are the keys InspectionIssueDialog uses for its arguments.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class InspectionIssueDialog : DialogFragment() {
    private var param1: String? = null
    private var param2: String? = null
    lateinit var mBinding: DialogDriveInspectAlertBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {


        mBinding = DialogDriveInspectAlertBinding.inflate(inflater, container, false)
        mBinding.notDrivingCheckBox.visibility = View.GONE
        mBinding.tvTitle.text = resources.getString(R.string.markedSafetyIssue)
        // Only the label changes with this flag. The click handler below behaves identically in
        // both cases.
        if (InspectionActivity.finishInspectionIfSafetyIssue) {
            mBinding.submitButton.text = resources.getString(R.string.submit)
        } else {
            mBinding.submitButton.text = resources.getString(R.string.ok)
        }
        mBinding.submitButton.setOnClickListener {
            // finish() only schedules the activity's teardown, so the flag and dismiss() after it
            // still run. The safe call does nothing once the dialog is detached.
            activity?.finish()
            InspectionActivity.markedSafetyIssue = true
            dismiss()
        }

        return mBinding.root
    }


    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            InspectionIssueDialog().apply {
                // Values kept in the arguments Bundle survive the system recreating the fragment,
                // unlike constructor parameters.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
