/*
 * Action that calls completeUpdate on the login activity's appUpdateManager, which must be
 * non-null.
 */
package com.pelnerel.dvi

internal class CompleteUpdateAction(private val activity:LoginActivity) : () -> Unit {
    override fun invoke() {
        activity.appUpdateManager!!.completeUpdate()
    }
}
