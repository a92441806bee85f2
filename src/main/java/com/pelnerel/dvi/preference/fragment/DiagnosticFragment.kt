/*
 * Shows the diagnostics preference screen, inflated from R.xml.preferences_diagnostics when the
 * fragment is created, and adds no handling of its own.
 */
package com.pelnerel.dvi.preference.fragment

import android.os.Bundle
import android.preference.PreferenceFragment
import com.pelnerel.dvi.R

class DiagnosticFragment : PreferenceFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.preferences_diagnostics)
    }
}
