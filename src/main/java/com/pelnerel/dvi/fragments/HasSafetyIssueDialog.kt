package com.pelnerel.dvi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.pelnerel.dvi.R
import com.pelnerel.dvi.databinding.DialogDriveInspectAlertBinding
import com.pelnerel.dvi.utils.CommonFun

/**
 * A simple [Fragment] subclass.
 * Use the [HasSafetyIssueDialog.newInstance] factory method to
 * create an instance of this fragment.
 */
class HasSafetyIssueDialog : DialogFragment() {
    lateinit var mBinding: DialogDriveInspectAlertBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mBinding = DialogDriveInspectAlertBinding.inflate(inflater, container, false)

        // Reuses the drive-alert layout, so the checkbox is hidden and the button needs no
        // acknowledgement.
        mBinding.notDrivingCheckBox.visibility = View.GONE
        mBinding.tvTitle.text = resources.getString(R.string.alreadyHasSafetyIssue)
        mBinding.submitButton.text = "Ok, Exit"

        mBinding.submitButton.setOnClickListener {
            // Logs out before dismissing. requireActivity() throws if the fragment is no longer
            // attached.
            CommonFun.logout(this.requireActivity())
            dismiss()
        }

        return mBinding.root
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment HasSafetyIssueDialog.
         */
        @JvmStatic
        fun newInstance() =
            HasSafetyIssueDialog().apply {}
    }
}
