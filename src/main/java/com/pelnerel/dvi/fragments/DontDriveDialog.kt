package com.pelnerel.dvi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.pelnerel.dvi.R

/**
 * Bundle keys for the two factory arguments.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [DontDriveDialog.newInstance] factory method to
 * create an instance of this fragment.
 */
class DontDriveDialog : DialogFragment() {
    /**
     * Read back from arguments in onCreate, so the values come back when the framework recreates
     * the fragment.
     */
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        var mView = inflater.inflate(R.layout.dialog_drive_inspect_alert, container, false)
        val cbDialog = mView.findViewById<CheckBox>(R.id.notDrivingCheckBox)
        val submitButton = mView.findViewById<Button>(R.id.submitButton)

        // Dismisses only when the checkbox is ticked. Otherwise a long toast asks for
        // acknowledgement and the dialog stays open.
        submitButton.setOnClickListener {
            if (cbDialog.isChecked) {
                dialog?.dismiss()
            } else {
                Toast.makeText(
                    activity, "Please acknowledge that you are not driving",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        return mView
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment DontDriveDialog.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            DontDriveDialog().apply {
                // Values go in the arguments Bundle, which the framework keeps across recreation,
                // not in plain fields.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
