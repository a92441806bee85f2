package com.pelnerel.dvi

import android.content.Context
import android.content.SharedPreferences
import androidx.test.core.app.ApplicationProvider


/** The mechanic's picked vehicle, as VehicleInspectionDialog leaves it. */
object MechanicSteps {
    val context: Context get() = ApplicationProvider.getApplicationContext()
    val prefs: SharedPreferences get() = context.getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE)

    /** The vehicle the mechanic picked (VehicleInspectionDialog stores these). */
    fun pickVehicle(id: String, name: String) {
        prefs.edit().putString("vehicle_id", id).putString("vehicle_name", name).commit()
    }
}
