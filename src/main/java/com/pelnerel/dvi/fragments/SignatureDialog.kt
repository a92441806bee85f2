package com.pelnerel.dvi.fragments

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.pelnerel.dvi.InspectionActivity
import com.pelnerel.dvi.IssueFixActivity
import com.pelnerel.dvi.SignatureActivity
import com.pelnerel.dvi.databinding.FragmentSignatureDialogBinding
import com.pelnerel.dvi.utils.CommonFun
import com.pelnerel.dvi.utils.Constants

/**
 * A simple [Fragment] subclass.
 * Use the [SignatureDialog.newInstance] factory method to
 * create an instance of this fragment.
 */
class SignatureDialog : DialogFragment() {

    var mContext: Activity? = null
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment SignatureDialog.
         */

        @JvmStatic
        fun newInstance(context: Activity) =
            SignatureDialog().apply {
                mContext = context
            }
        /**
         * Kept in the companion so save can update the preview from outside the fragment; calling
         * save before onCreateView throws, since mBinding is lateinit.
         */
        var signature : ByteArray? = null
        lateinit var mBinding: FragmentSignatureDialogBinding

        fun save(sign :ByteArray){
            signature = sign

            // decodeByteArray returns null for bytes that are not an image, which clears the
            // preview.
            val bitmap = BitmapFactory.decodeByteArray(signature, 0, signature!!.size)
            mBinding.signature.setImageBitmap(bitmap)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mBinding = FragmentSignatureDialogBinding.inflate(inflater, container, false)
        // A dialog the framework makes anew (after a rotation) did not come from newInstance; its
        // host is the activity that showed it.
        if (mContext == null) mContext = requireActivity()
        // Inside InspectionActivity the dialog cannot be cancelled once a safety issue is marked;
        // from any other activity it is always cancellable.
        isCancelable = if (mContext is InspectionActivity){
            !InspectionActivity.markedSafetyIssue
        }else{
            mContext !is InspectionActivity
        }
        mBinding.signature.setOnClickListener {
           // The current signature is sent as "value", with request code REQUEST_SIGN.
           mContext?.startActivityForResult(
               Intent(mContext, SignatureActivity::class.java)
                   .putExtra("tag", -1).putExtra("value", signature), Constants.REQUEST_SIGN
           )
        }

        mBinding.submit.setOnClickListener {
            if (signature!=null){
                // mContext must be InspectionActivity or IssueFixActivity; any other type throws
                // ClassCastException here.
                if (mContext is InspectionActivity) {
                    InspectionActivity.signature = signature
                    (mContext as InspectionActivity).permissionCheck()
                }else{
                    IssueFixActivity.signature = signature
                    (mContext as IssueFixActivity).uploadAttachment()
                }
            }else{
                CommonFun.showMessage(mContext,"Please add signature")
            }
        }
        return mBinding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Cleared so the next dialog starts empty; activity fields already assigned keep their own
        // reference.
        signature = null
    }
}
