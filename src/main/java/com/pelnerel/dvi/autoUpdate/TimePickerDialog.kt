/*
 * Wraps the platform time picker in a fragment that keeps its starting time when the fragment is
 * recreated. newInstance records the hour of day, minute and listener, and onCreateDialog rebuilds
 * a 12-hour picker from the arguments bundle.
 */
package com.pelnerel.dvi.autoUpdate

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import java.util.Calendar

class TimePickerDialog : DialogFragment() {
    var hour = 0
    var minute = 0
    var mListener: android.app.TimePickerDialog.OnTimeSetListener? = null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Create a new instance of TimePickerDialog and return it
        // A fragment recreated by the system keeps only its arguments and target fragment.
        hour = arguments?.getInt("hour") ?: hour
        minute = arguments?.getInt("minute") ?: minute
        return android.app.TimePickerDialog(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
            mListener ?: targetFragment as? android.app.TimePickerDialog.OnTimeSetListener, hour, minute, false)
    }

    companion object {
        fun newInstance(c: Calendar, listener: android.app.TimePickerDialog.OnTimeSetListener): TimePickerDialog {
            val frag = TimePickerDialog()
            // HOUR_OF_DAY gives 0-23, which the picker expects even in 12-hour mode.
            frag.hour = c.get(Calendar.HOUR_OF_DAY)
            frag.minute = c.get(Calendar.MINUTE)
            frag.mListener = listener
            frag.arguments = Bundle().apply { putInt("hour", frag.hour); putInt("minute", frag.minute) }
            return frag
        }
    }
}
