package com.pelnerel.dvi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.pelnerel.dvi.R
import com.pelnerel.dvi.adapters.MandatoryQuesAdapter
import com.pelnerel.dvi.databinding.DialogMandatoryQuesBinding
import com.pelnerel.dvi.models.MandatoryQuestion

/**
 * A simple [Fragment] subclass.
 * Use the [MandatoryQuesDialog.newInstance] factory method to
 * create an instance of this fragment.
 */
class MandatoryQuesDialog : DialogFragment() {

    private lateinit var mBinding: DialogMandatoryQuesBinding

    companion object {
        /**
         * Companion fields are shared by every instance, so each newInstance call replaces what
         * any open dialog reads.
         */
        var param : String? = null
        var list : List<MandatoryQuestion> = mutableListOf()
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment MandatoryQuesDialog.
         */
        @JvmStatic
        fun newInstance(param1: String,param2: List<MandatoryQuestion>) =
            MandatoryQuesDialog().apply {
               param = param1
               list = param2
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = DialogMandatoryQuesBinding.inflate(inflater, container, false)
        // A tap outside the dialog will not close it; only the buttons dismiss it from within.
        dialog?.setCanceledOnTouchOutside(false)

        mBinding.tvInsTitle.text = resources.getString(R.string.unAttemptedReqQues)

        // Initialize Adapter
        mBinding.rvInspection.adapter = MandatoryQuesAdapter(requireContext(), list)

        mBinding.okButton.setOnClickListener {
            dialog?.dismiss()
        }

        // Close does the same as OK: it only dismisses the dialog.
        mBinding.close.setOnClickListener {
            dialog?.dismiss()
        }
        return mBinding.root
    }
}
