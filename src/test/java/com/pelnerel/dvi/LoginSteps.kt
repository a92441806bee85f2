package com.pelnerel.dvi

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.CheckBox
import androidx.test.core.app.ApplicationProvider
import com.pelnerel.dvi.database.DbManager
import com.pelnerel.dvi.fragments.DivisionDialog
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Logging in through LoginActivity as a user does it, against the stand-in server. In @Before:
 * StandIn.start() and AutoUpdateManager.mAutoUpdateManager = null.
 */
object LoginSteps {

    /** LoginActivity, started from the launcher. */
    fun launch(): LoginActivity {
        val context = ApplicationProvider.getApplicationContext<DVIApplication>()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        return Robolectric.buildActivity(LoginActivity::class.java, main).setup().get()
    }

    /** Taps a form button and waits until the progress dialog it opened has closed. */
    fun tap(button: android.view.View) {
        val before = ShadowDialog.getLatestDialog()
        button.performClick()
        val shown = ShadowDialog.getLatestDialog()
        if (shown != null && shown !== before) StandIn.waitFor { !shown.isShowing }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Company (when shown), user name, then the password step. */
    fun enterUserAndPassword(activity: LoginActivity, user: String, password: String) {
        val b = activity.binding
        b.companyTextInputEditText.setText("ACME")
        b.usernameTextInputEditText.setText(user)
        tap(b.loginButton)
        b.passwordTextInputEditText.setText(password)
        tap(b.loginButton)
    }

    /** After the permission step, a first login asks for the auto-update time: takes the one offered. */
    fun setUpdateTime() {
        StandIn.waitFor { ShadowDialog.getLatestDialog() is TimePickerDialog }
        (ShadowDialog.getLatestDialog() as TimePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Ticks [divisions] in DivisionDialog and submits; returns the intent LoginActivity routes to,
     * once [forms] forms are in Room.
     */
    fun pickDivisions(activity: LoginActivity, vararg divisions: String, forms: Int = 2): Intent {
        StandIn.waitFor {
            (activity.supportFragmentManager.findFragmentByTag("DivisonAlertDialog") as? DivisionDialog)
                ?.let { it.isResumed && it.mBinding.rvDivision.childCount > 0 } == true
        }
        val dialog = activity.supportFragmentManager.findFragmentByTag("DivisonAlertDialog") as DivisionDialog
        val rows = dialog.mBinding.rvDivision
        for (i in 0 until rows.childCount) {
            val box = rows.getChildAt(i).findViewById<CheckBox>(R.id.textDivison)
            if (box.text in divisions) box.performClick()
        }
        dialog.mBinding.submitButton.performClick()
        var next: Intent? = null
        StandIn.waitFor { next = next ?: routedTo(activity); next != null }
        val db = DbManager.getRoomDbInstance(activity)!!
        StandIn.waitFor { db.formDao().getAllForms().size == forms }
        return next!!
    }

    /** The next screen [activity] started, past the permission request it makes on start. */
    fun routedTo(activity: LoginActivity): Intent? =
        generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component != null }

    /**
     * A first login on this device (operator 1001 by default; 2001/fixit42 is the mechanic): the
     * intent LoginActivity routes to (PreInspectionActivity or LoginAs).
     */
    fun logIn(user: String = "1001", password: String = "drive123", division: String = "North Depot"): Intent {
        val activity = launch()
        enterUserAndPassword(activity, user, password)
        setUpdateTime()
        return pickDivisions(activity, division)
    }
}
