package com.pelnerel.dvi

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LayoutsTest {

    /** Each binding's inflate throws when its layout lacks a view, or has one of another type. */
    @Test
    fun everyBindingInflatesItsLayout() {
        val inflater = LayoutInflater.from(
            ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme)
        )
        val bindings = R.layout::class.java.fields.mapNotNull { layout ->
            val name = layout.name.split("_").joinToString("") { it.replaceFirstChar(Char::uppercase) }
            runCatching { Class.forName("com.pelnerel.dvi.databinding.${name}Binding") }.getOrNull()
        }
        // activity_inspection hosts InspectionActivity's fragments: its own test inflates it there
        bindings.filter { it.simpleName != "ActivityInspectionBinding" }.forEach {
            it.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
                .invoke(null, inflater, null, false)
        }
        assertEquals(35, bindings.size)
    }
}
