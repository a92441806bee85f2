/*
 * Chooses the next login step once AutoUpdateManager.FetchTime reports a time, using the
 * activity's shared preferences. If no "divisionKey" set is stored, users whose "viewPermission"
 * is "Y" (in any case) get the division list fetched, and other users get an alert whose action
 * clears app data. If the set exists, "Y" users go on to the forms list only when the local
 * vehicle table has rows, while other users go straight to it.
 */
package com.pelnerel.dvi

import android.util.Log
import com.pelnerel.dvi.autoUpdate.AutoUpdateManager
import com.pelnerel.dvi.database.DbManager
import com.pelnerel.dvi.utils.CommonFun
import com.pelnerel.dvi.utils.Dialogs

class SelectedTimeHandler(private val loginActivity: LoginActivity) : AutoUpdateManager.FetchTime {
    override fun getTime(fechingTime: String?) {
        // The time is only logged here; !! makes a null argument throw before any branching.
        Log.e("selectedTime-->", fechingTime!!)
        if (loginActivity.sharedPref.getStringSet("divisionKey", null) == null) {
            // The default "" means a missing permission counts as not "Y".
            if (loginActivity.sharedPref.getString("viewPermission", "")
                    .equals("Y", ignoreCase = true)
            ) {
                loginActivity.getDivisionAPI()
            } else {
                Dialogs.genericDialog(
                    loginActivity,
                    "Alert",
                    "There is no division allotted to you. Please contact your administrator."
                )
                {
                    // This lambda is the action given to Dialogs.genericDialog; it clears all app
                    // data.
                    CommonFun.clearAppData(loginActivity)
                }
            }
        } else {
            if (loginActivity.sharedPref.getString("viewPermission", "")
                    .equals("Y", ignoreCase = true)
            ) {
                // A null database instance or DAO yields null, which counts as empty and shows the
                // warning.
                if (DbManager.getRoomDbInstance(loginActivity)?.vehicleDao()?.getAllVehicles()
                        .isNullOrEmpty()
                ) {
                    CommonFun.showMessage(
                        loginActivity,
                        "No Vehicles in this Division.Please select another Division."
                    )
                } else {
                    loginActivity.getInspectionsFormsList()
                }
            } else {
                // Without "Y" permission the vehicle check is skipped.
                loginActivity.getInspectionsFormsList()
            }
        }

    }
}

/**
 * Builds a new handler bound to the given activity.
 */
fun fetchTimeAction(activity: LoginActivity) = SelectedTimeHandler(activity)
