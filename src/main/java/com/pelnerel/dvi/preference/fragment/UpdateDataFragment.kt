/*
 * A settings screen for refreshing vehicle data and choosing the daily auto-update time. Clicking
 * the vehicle-data entry checks the stored view permission, then asks PreferenceActivity for the
 * division list. When that returns, it shows a division dialog built from the response. Clicking
 * the auto-update entry opens a time picker. Its onTimeSet stores the formatted time in the
 * "dvi-prefs" preferences, shows it as the summary and hands it to AutoUpdateManager in 12-hour
 * form.
 */
package com.pelnerel.dvi.preference.fragment

import android.content.Context
import android.os.Bundle
import android.widget.TimePicker
import android.widget.Toast
import androidx.preference.Preference
import androidx.preference.PreferenceFragment
import com.pelnerel.dvi.R
import com.pelnerel.dvi.autoUpdate.AutoUpdateManager
import com.pelnerel.dvi.autoUpdate.TimePickerDialog
import com.pelnerel.dvi.fragments.UpdateDivisionsDialog
import com.pelnerel.dvi.preference.PreferenceActivity
import com.pelnerel.dvi.utils.CommonFun
import java.util.Calendar

class UpdateDataFragment : PreferenceFragment(), Preference.OnPreferenceChangeListener,
    android.app.TimePickerDialog.OnTimeSetListener {

    /**
     * Stays null if the screen has no "autoUpdateKey" entry, and then every summary update is
     * skipped.
     */
    var autoUpdatePref: Preference? = null

    var divisonDataResponse: String? = null

    private val divisonDialog: UpdateDivisionsDialog get() =
        // Created on each use, so it shows what divisonDataResponse holds at that moment, or an
        // empty JSON array if that is null.
        UpdateDivisionsDialog.newInstance((divisonDataResponse ?: "[]"), activity as PreferenceActivity)

    /**
     * Left empty, because the preferences are added in onCreate instead.
     */
    override public fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.preference_updates)

        autoUpdatePref = findPreference("autoUpdateKey")
        autoUpdatePref?.let {
            autoUpdatePref!!.summary =
                activity.getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE)
                    .getString("updateTime", "00:00 AM")
        }
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        var result = true
        when (preference.key) {
            "vehicleDataKey" -> {
                val viewPref = activity.getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE)
                    .getString("viewPermission","")
                // The match ignores case, so "y" also grants access. A missing value reads as ""
                // and is refused.
                if(viewPref.equals("Y",true)){
                    fetchDivision()
                }else{
                    Toast.makeText(activity,"No permission to update vehicles", Toast.LENGTH_SHORT).show()
                }
            }
            "autoUpdateKey" -> {
                val calendar = Calendar.getInstance()
                val timePickerDialog = TimePickerDialog.newInstance(calendar, this)
                // The picker finds this fragment again after the screen is recreated.
                timePickerDialog.setTargetFragment(this, 0)
                // fragmentManager!! throws if the fragment is no longer attached.
                timePickerDialog!!.show(fragmentManager!!, "preAssessmentTimePicker")

            }

            getString(R.string.finishInspectionIfSafetyIssueKey) -> {
                // Consumed here without further action.
            }
            else -> {
                // Unhandled keys take the framework's result, while the handled ones report true.
                result = super.onPreferenceTreeClick(preference)
            }
        }
        return result
    }

    private fun fetchDivision(){
        (activity as PreferenceActivity).getDivisonList {
            divisonDataResponse = (activity!! as PreferenceActivity).divisionResponse
            val ft = (activity!! as PreferenceActivity).fragmentManager!!.beginTransaction()
            divisonDialog.show(ft, "update")
        }
    }

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        // The picker gives 24-hour values, which go to CommonFun unchanged with a PM flag. For
        // example, 14:30 calls updateTime(14, 30, 1) and 9:05 calls updateTime(9, 5, 0).
        val time = if(hourOfDay > 11) CommonFun.updateTime(hourOfDay,minute,1) else CommonFun.updateTime(hourOfDay,minute,0)
        autoUpdatePref?.summary = time
        activity.getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE).edit().putString("updateTime",time).apply()
        AutoUpdateManager.getInstance(activity)!!.apply {
            // The scheduler gets a 12-hour value: 14:30 becomes (2, 30, 1), 12:00 becomes (0, 0,
            // 1) and 0:15 stays (0, 15, 0).
            if(hourOfDay > 11) setAppUpdateTime(hourOfDay-12,minute, 1) else setAppUpdateTime(hourOfDay,minute, 0)
        }
    }

    /**
     * Accepts every change without checking it.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        return true
    }
}
