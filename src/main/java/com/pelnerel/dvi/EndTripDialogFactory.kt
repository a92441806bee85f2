/*
 * Supplies a new StartTripDialog built with two empty arguments on each call.
 */
package com.pelnerel.dvi

import com.pelnerel.dvi.fragments.StartTripDialog

internal object EndTripDialogFactory : () -> StartTripDialog {

    override fun invoke(): StartTripDialog = StartTripDialog.newInstance("","")

}
