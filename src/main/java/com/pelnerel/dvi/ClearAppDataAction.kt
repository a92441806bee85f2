/*
 * Wraps CommonFun.clearAppData for the given LoginActivity as a no-argument function object.
 */
package com.pelnerel.dvi

import com.pelnerel.dvi.utils.CommonFun

class ClearAppDataAction(private val loginActivity: LoginActivity) : () -> Unit {
    override fun invoke() {
        CommonFun.clearAppData(loginActivity)
    }
}
