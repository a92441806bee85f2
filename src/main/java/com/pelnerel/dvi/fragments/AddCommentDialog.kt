/*
 * Lets the user edit the comments of the trip session held in
 * InspectionTripActivity.currentSession. The text box opens prefilled with any existing comments.
 * Save writes non-empty text back to that shared session and dismisses, while empty text only
 * shows a toast. Cancel dismisses without writing, and touches outside the dialog don't close it.
 */
package com.pelnerel.dvi.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.pelnerel.dvi.InspectionTripActivity
import com.pelnerel.dvi.R
import kotlin.jvm.JvmStatic

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class AddCommentDialog : DialogFragment() {
    private var param1: String? = null
    private var param2: String? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view= inflater.inflate(R.layout.add_comment_dialog, container, false)
         val textComment:TextView =  view.findViewById(R.id.text_Comment)
        // Non-empty saved comments prefill the field; otherwise it keeps its inflated text.
        if(InspectionTripActivity.currentSession.comments.length>0){
            textComment.text=InspectionTripActivity.currentSession.comments
        }
        val btnCancel: Button =view.findViewById(R.id.btnCancel)
        val btnSaveComment: Button =view.findViewById(R.id.btnSaveComment)
        val dialog: Dialog? = getDialog()

        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false)
        }
        btnSaveComment.setOnClickListener {
            // Empty input keeps the dialog open, so existing comments can't be cleared to empty
            // from here.
            if(textComment.text.isNotEmpty()){
                // Stored only on the shared in-memory session object; this dialog does not persist
                // it.
                InspectionTripActivity.currentSession.comments=textComment.text.toString()
                val dialog: Dialog? = getDialog()
                if (dialog != null) {
                    dialog.dismiss()
                }
            }else
                Toast.makeText(activity, "Add Comments and Save", Toast.LENGTH_SHORT).show();


        }
        btnCancel.setOnClickListener {
         val dialog: Dialog? = getDialog()
            if (dialog != null) {
                dialog.dismiss()
            }
         }
        return view
    }




    companion object {
        @JvmStatic
        fun newInstance(): AddCommentDialog {
            return AddCommentDialog()
        }
    }
}
