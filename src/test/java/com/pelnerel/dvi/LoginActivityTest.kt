/*
 * Checks that the app's only launcher activity is LoginActivity, and that a fresh launch with
 * StandIn started shows the input layouts and login button while the set-password buttons stay
 * hidden.
 */
package com.pelnerel.dvi

import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Test
    fun launcherShowsLoginForm() {
        StandIn.start()
        val context = ApplicationProvider.getApplicationContext<DVIApplication>()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // single() fails the test if the launcher intent resolves to no activity or to more than
        // one.
        val launcher = context.packageManager.queryIntentActivities(main, 0).single().activityInfo.name
        assertEquals(LoginActivity::class.java.name, launcher)

        val activity = Robolectric.buildActivity(LoginActivity::class.java, main).setup().get()
        val binding = activity.binding
        assertEquals(View.VISIBLE, binding.textInputLayout.visibility)
        assertEquals(View.VISIBLE, binding.usernameLayout.visibility)
        assertEquals(View.VISIBLE, binding.loginButton.visibility)
        assertEquals(View.GONE, binding.setPassBtnLyt.visibility)
    }
}
