/*
 * Builds and shows modal dialogs on a given Activity. The time and date pickers write formatted
 * text into a TextInputEditText, and the confirmation and notice dialogs run a caller's callback
 * only when the positive choice is taken. Each function creates its dialog, wires the button
 * listeners and shows it at once, returning nothing, so results reach the caller only through the
 * edited view or the callback. Several dialogs are non-cancelable, so their buttons are the only
 * way to close them.
 */
package com.pelnerel.dvi.utils

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Build
import android.view.Window
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.pelnerel.dvi.R
import java.util.Calendar
import java.util.Locale

object Dialogs {

    fun timePickerDialog(
        mContext: Activity,
        title: String,
        view: TextInputEditText,
        enable24: Boolean
    ) {

        val c = Calendar.getInstance()
        val hour = c.get(Calendar.HOUR_OF_DAY)
        val minute = c.get(Calendar.MINUTE)

        // The picker opens at the current time. enable24 changes only how the picker displays, not
        // the text written to view, which is 12-hour "hh:mm a" like a TIME row's own: 14 and 5 give
        // "02:05 PM".
        val timePickerDialog = TimePickerDialog(
            mContext,
            { timePicker, selectedHour, selectedMinute ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // AM or PM is decided from the picker's hour, while the shown hour maps 0–23
                    // onto 1–12: 0 gives (0+11)%12+1 = 12, so midnight reads "12:MM AM", and 12
                    // also gives 12 but with PM.
                    if (timePicker.hour < 12) {
                        view.setText(String.format(Locale.US, "%02d:%02d AM", (selectedHour + 11) % 12 + 1, selectedMinute))
                    } else {
                        view.setText(String.format(Locale.US, "%02d:%02d PM", (selectedHour + 11) % 12 + 1, selectedMinute))
                    }

                } else {

                    // Before API 23 TimePicker has no hour property, so the older currentHour is
                    // read instead, and the text written is the same.
                    if (timePicker.currentHour < 12) {
                        view.setText(String.format(Locale.US, "%02d:%02d AM", (selectedHour + 11) % 12 + 1, selectedMinute))
                    } else {
                        view.setText(String.format(Locale.US, "%02d:%02d PM", (selectedHour + 11) % 12 + 1, selectedMinute))
                    }

                }
            }, hour, minute, enable24
        )
        timePickerDialog.setTitle(title)
        timePickerDialog.show()
    }

    fun datePickerDialog(
        mContext: Activity,
        title: String,
        view: TextInputEditText,
        minTime: Boolean
    ) {

        val cal = Calendar.getInstance()

        val dateSetListener =
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                cal.set(Calendar.YEAR, year)
                // monthOfYear is zero-based, as Calendar.MONTH is, so it passes straight through,
                // and cal keeps its current time of day.
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                // The pattern "dd/MMM/yyyy" matches the date part of Constants.DATE_TIME_FORMAT,
                // not Constants.DATE_FORMAT.
                view.setText(
                    CommonFun.dateFormatter("dd/MMM/yyyy", cal.time)
                )
            }

        val datePickerDialog =
            DatePickerDialog(
                mContext, dateSetListener,
                // set DatePickerDialog to point to today's date when it loads up
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
            )
        // With minTime set, days before today cannot be chosen, and without it any date is
        // allowed.
        if (minTime)
            datePickerDialog.datePicker.minDate = System.currentTimeMillis()

        datePickerDialog.setTitle(title)
        datePickerDialog.show()
    }

    fun logoutDialog(mContext: Activity) {
        val dialogBuilder = MaterialAlertDialogBuilder(mContext)

        dialogBuilder.setTitle("Logout")
        dialogBuilder.setMessage("Are you sure you want to logout?")
        dialogBuilder.setPositiveButton("Yes") { dialog, _ ->
            dialog.cancel()
            // Logout runs only on Yes, after the dialog is cancelled, and No just closes the
            // dialog.
            CommonFun.logout(mContext)
        }
        dialogBuilder.setNegativeButton("No") { dialog, _ ->
            dialog.cancel()
        }
        val alert = dialogBuilder.create()
        alert.show()
    }

    fun alertDialog(mContext: Activity, unit: () -> Unit) {

        val dialogBuilder = MaterialAlertDialogBuilder(mContext)

        dialogBuilder.setTitle("Alert")
        dialogBuilder.setMessage("Are you sure you want to cancel the inspection?")
        dialogBuilder.setPositiveButton("Yes") { dialog, _ ->
            dialog.cancel()
            // The caller's action runs only on Yes, after the dialog is cancelled; alertDialog and
            // updateVehicleDialog differ only in their text.
            unit()
        }
        dialogBuilder.setNegativeButton("No") { dialog, _ ->
            dialog.cancel()
        }
        val alert = dialogBuilder.create()
        alert.show()
    }

    fun updateVehicleDialog(mContext: Activity, unit: () -> Unit) {

        val dialogBuilder = MaterialAlertDialogBuilder(mContext)

        dialogBuilder.setTitle("Change Selected Vehicle")
        dialogBuilder.setMessage("Are you sure you want to change the vehicle number?")
        dialogBuilder.setPositiveButton("Yes") { dialog, _ ->
            dialog.cancel()
            unit()
        }
        dialogBuilder.setNegativeButton("No") { dialog, _ ->
            dialog.cancel()
        }
        val alert = dialogBuilder.create()
        alert.show()
    }

    fun genericDialog(
        mContext: Activity,
        title: String,
        message: String,
        positiveBtn: String = "OK",
        unit: () -> Unit
    ) {
        val dialogBuilder = MaterialAlertDialogBuilder(mContext)
        dialogBuilder.setTitle(title)
        // Back presses and outside touches cannot close this dialog, so positiveBtn is the only
        // exit and unit runs whenever the user closes it.
        dialogBuilder.setCancelable(false)
        dialogBuilder.setMessage(message)
        dialogBuilder.setPositiveButton(positiveBtn) { dialog, _ ->
            dialog.cancel()
            unit()
        }

        val alert = dialogBuilder.create()
        alert.show()
        // getButton is read after show() because an AlertDialog's buttons are only available once
        // it has been shown.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled = false
    }

    fun genericDialogWithButton(
        mContext: Activity,
        title: String,
        message: String,
        unit: () -> Unit
    ) {
        val dialog = Dialog(mContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        // The layout must contain MaterialButtons with ids okButton and cancelButton, or the
        // listener setup below fails; unit runs on OK only.
        dialog.setContentView(R.layout.dialog_mileage_alert)

        val okButton = dialog.findViewById<MaterialButton>(R.id.okButton)
        val cancelButton = dialog.findViewById<MaterialButton>(R.id.cancelButton)

        okButton.setOnClickListener {
            dialog.dismiss()
            unit.invoke()
        }

        cancelButton.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    fun appUpdateDialog(mContext: Activity, skipCount: Int, unit: (Boolean) -> Unit) {

        val dialogBuilder = MaterialAlertDialogBuilder(mContext)
        dialogBuilder.setTitle("App Update")
        dialogBuilder.setCancelable(false)
        dialogBuilder.setMessage("New app version available. Would you like to download and install now?")
        dialogBuilder.setPositiveButton("Yes, Download") { dialog, _ ->
            dialog.cancel()
            unit(true)
        }
        // The skip button appears only when skipCount is positive, and with 3 it reads "Skip (3)".
        // With 0 the dialog, being non-cancelable, can only be closed by choosing to download.
        if (skipCount > 0) {
            dialogBuilder.setNegativeButton("Skip ($skipCount)") { dialog, _ ->
                dialog.cancel()
                unit(false)
            }
        }

        val alert = dialogBuilder.create()
        alert.show()
    }

}
