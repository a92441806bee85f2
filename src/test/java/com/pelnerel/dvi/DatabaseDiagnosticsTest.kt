/*
 * Runs the Diagnostics tasks from the preferences screen in order: defragment, backup, delete and
 * restore. It checks that delete empties the database and removes attachment files, and that
 * restore brings the rows back. run() taps an entry, confirms its dialogs and waits for the task's
 * toast.
 */
package com.pelnerel.dvi

import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.preference.PreferenceFragment
import com.pelnerel.dvi.database.DbManager
import com.pelnerel.dvi.preference.PreferenceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DatabaseDiagnosticsTest {
    private val context get() = MechanicSteps.context

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.logIn("2001", "fixit42", setOf("10"))
        StandIn.loadVehiclesAndForms()
    }

    /** Preferences, as the drawer opens them, then its Diagnostics header. */
    private fun diagnosticsScreen(): PreferenceFragment {
        val preferences = Robolectric.buildActivity(PreferenceActivity::class.java, Intent(context, PreferenceActivity::class.java)).setup().get()
        val headers = preferences.listView
        // single() fails unless exactly one header is titled Diagnostics.
        val position = (0 until headers.count).single { (headers.getItemAtPosition(it) as android.preference.PreferenceActivity.Header).title == "Diagnostics" }
        headers.performItemClick(null, position, 0)
        // Idling runs the fragment transaction the header click started, so the fragment exists
        // below.
        shadowOf(Looper.getMainLooper()).idle()
        return preferences.fragmentManager.fragments.single() as PreferenceFragment
    }

    /** Taps the entry with this key, answers its dialog (and the follow-up one, if any) and waits for the task's toast. */
    private fun run(screen: PreferenceFragment, key: String, followUp: Int? = null) {
        // The toast count is read before the tap, so the wait ends on this task's toast and not on
        // an earlier Done.
        val toasts = ShadowToast.shownToastCount()
        val entries = screen.preferenceScreen
        val position = (0 until entries.preferenceCount).single { entries.getPreference(it).key == key }
        screen.listView.performItemClick(null, position, 0)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Only delete passes followUp: it shows a second dialog, and the caller picks that
        // dialog's button.
        followUp?.let { ShadowAlertDialog.getLatestAlertDialog().getButton(it).performClick() }
        StandIn.waitFor { ShadowToast.shownToastCount() > toasts }
        assertEquals("Done", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backupDeleteAndRestoreBringRowsBack() {
        // A three-byte file in the attachments folder, so the test can show that delete clears it.
        val attachment = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "DVI/Attachments/photo.jpg")
        attachment.parentFile!!.mkdirs()
        attachment.writeBytes(byteArrayOf(1, 2, 3))
        val screen = diagnosticsScreen()

        run(screen, "defragment_database")
        // Backup runs before delete so restore has a copy to read.
        run(screen, "backup_database")
        run(screen, "delete_database", DialogInterface.BUTTON_POSITIVE)
        assertTrue(DbManager.getRoomDbInstance(context)!!.vehicleDao().getAllVehicles().isEmpty())
        assertFalse(attachment.exists())

        run(screen, "restore_database")
        val db = DbManager.getRoomDbInstance(context)!!
        assertEquals(setOf("V101", "V102"), db.vehicleDao().getAllVehicles().map { it.vehicle_id }.toSet())
        assertEquals(setOf("101", "102"), db.formDao().getAllForms().map { it.form_id }.toSet())
        // The application's own db handle must see the restored rows too, not only a handle
        // fetched anew from DbManager.
        assertEquals(2, (context as DVIApplication).db.vehicleDao().getAllVehicles().size)
    }
}
