/*
 * Robolectric tests of working through a vehicle's open issues: the issues list, the fix screen
 * with its camera and signature steps, and the upload of a fix to StandIn's server and S3. setUp
 * restarts the server, clears the signature statics, logs in as user 2001 for division 10 and
 * picks V101, so each test starts from the seeded issues. The helpers chain in order. issuesScreen
 * waits for the model, and openIssue taps a row and builds IssueFixActivity from the intent it
 * started. addPhoto and commentAndSign hand results back with receiveResult, and submit taps the
 * signature dialog's button. Outcomes are read from the server's JSON, under its lock, and from
 * S3.
 */
package com.pelnerel.dvi

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import com.pelnerel.dvi.fragments.SignatureDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VehicleIssuesFixTest {

    @Before
    fun setUp() {
        StandIn.start()
        // Both are statics and would keep a previous test's signature unless reset here.
        SignatureDialog.signature = null
        IssueFixActivity.signatureFilePath = ""
        // logIn posts the credentials to the server, then commits the token, AWS keys, permissions
        // including isMechanic, and the divisions given here into dvi-prefs.
        StandIn.logIn("2001", "fixit42", setOf("10"))
        MechanicSteps.pickVehicle("V101", "T12")
    }

    private fun issuesScreen(): VehicleIssuesActivity {
        val activity = Robolectric.buildActivity(VehicleIssuesActivity::class.java).setup().get()
        // The issues load from the server after setup, so the helper returns only once issuesModel
        // is set.
        StandIn.waitFor { activity.issuesModel != null }
        return activity
    }

    /** The list's rows as shown: event id to (category, VSTO label shown). */
    private fun rows(activity: VehicleIssuesActivity): Map<String, Pair<String, Boolean>> {
        val list = activity.binding.recyclerViewIssues
        // A RecyclerView makes its children only during layout, so the list is measured and laid
        // out at 1000 by 2000 before its children are read; only rows that fit in that area are
        // returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }.associate {
            // Each child is keyed by the event at its adapter position, so the map does not depend
            // on child order.
            activity.issuesModel!!.inspectionEvents[list.getChildAdapterPosition(it)].eventId to
                (it.findViewById<TextView>(R.id.issueCategory).text.toString() to (it.findViewById<View>(R.id.tv_vsto).visibility == View.VISIBLE))
        }
    }

    /** Taps the issue's row; returns the request and the fix screen it opens. */
    private fun openIssue(issues: VehicleIssuesActivity, eventId: String): Pair<Intent, IssueFixActivity> {
        // rows() is called here only for its layout pass, so the holder looked up below exists.
        rows(issues)
        val list = issues.binding.recyclerViewIssues
        list.findViewHolderForAdapterPosition(issues.issuesModel!!.inspectionEvents.indexOfFirst { it.eventId == eventId })!!.itemView.performClick()
        // The recorded intent is used later to deliver the fix screen's result back to this screen
        // with receiveResult.
        val request = shadowOf(issues).nextStartedActivityForResult.intent
        return request to Robolectric.buildActivity(IssueFixActivity::class.java, request).setup().get()
    }

    /** Add image → Take Photo; the camera writes the photo behind EXTRA_OUTPUT and returns OK. */
    private fun addPhoto(fix: IssueFixActivity) {
        // The camera permission is granted and a resolvable camera activity is registered;
        // takePhotoNeedsACameraAndOutlivesARecreation shows that without one nothing starts.
        shadowOf(fix.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        shadowOf(fix.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        fix.findViewById<View>(R.id.buttonAddImage).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        val camera = shadowOf(fix).nextStartedActivityForResult.intent
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))
        // The screen has already made exactly one file there for EXTRA_OUTPUT; four bytes are
        // written to it, as the camera would write its image.
        File(fix.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "DVI/Attachments").listFiles()!!.single()
            .writeBytes(byteArrayOf(1, 2, 3, 4))
        // RESULT_OK comes with no data intent, so the photo can only be reached through the file.
        shadowOf(fix).receiveResult(camera, Activity.RESULT_OK, null)
    }

    /** Types the comment, taps the status button and signs in SignatureActivity; returns the signature dialog. */
    private fun commentAndSign(fix: IssueFixActivity, comment: String, button: Int): SignatureDialog {
        // the screen's own field (the earlier comments' rows use the same id)
        val form = fix.findViewById<View>(R.id.buttonAddImage).parent as ViewGroup
        (form.children.single { it.id == R.id.newComment } as TextView).text = comment
        fix.findViewById<View>(button).performClick()
        // Idling the main looper lets the fragment transaction that shows SignDialog run before
        // the dialog is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = fix.supportFragmentManager.findFragmentByTag("SignDialog") as SignatureDialog
        dialog.dialog!!.findViewById<View>(R.id.signature).performClick()
        val request = shadowOf(fix).nextStartedActivityForResult.intent
        val sign = Robolectric.buildActivity(SignatureActivity::class.java, request).setup().get()
        val pad = sign.mPaintView!!
        // The paint view has no size until it is measured and laid out, so it gets 400 by 200
        // before the touches.
        pad.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        pad.layout(0, 0, 400, 200)
        val t = SystemClock.uptimeMillis()
        // A down, a move and an up draw one stroke, from (20,10) to (150,75), because each y is x
        // / 2.
        listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_UP to 150f).forEach { (action, at) ->
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at, at / 2, 0))
        }
        // Choosing Save finishes SignatureActivity with a result, which is then passed to the fix
        // screen under the same request.
        sign.onOptionsItemSelected(RoboMenuItem(R.id.itemSave))
        shadowOf(fix).receiveResult(request, shadowOf(sign).resultCode, shadowOf(sign).resultIntent)
        return dialog
    }

    private fun submit(dialog: SignatureDialog) = dialog.dialog!!.findViewById<View>(R.id.submit).performClick()

    /**
     * Reads are done under the same lock that StandIn.reset uses on the server's data. single()
     * fails unless exactly one issue has the id.
     */
    private fun fixesOf(eventId: String) = synchronized(StandIn.server.data) {
        StandIn.server.data.getAsJsonArray("issues").map { it.asJsonObject }.single { it["eventId"].asString == eventId }
            .getAsJsonArray("fixes").map { it.asJsonObject }
    }

    private fun stored(key: String) = StandIn.server.s3Object("dvi-attachments", "ACME/InspectionAttachmentsFolder/$key")

    /**
     * Checks the seeded list, where only 9002 shows the VSTO label, and the empty-comment check.
     * Then it runs a full fix with one photo and a signature, and checks that 9001 leaves the list
     * once the result is delivered.
     */
    @Test
    fun mechanicFixesAnOpenIssue() {
        val issues = issuesScreen()
        assertEquals("Vehicle (T12)", issues.supportActionBar!!.title)
        assertEquals(mapOf("9001" to ("Brakes" to false), "9002" to ("Tyres & Wheels" to true), "9003" to ("Lights" to false)), rows(issues))

        val (request, fix) = openIssue(issues, "9001")
        // Earlier photos of the issue are shown as views tagged with their attachment ids.
        assertEquals("seed-brake-1.jpg", fix.findViewById<LinearLayout>(R.id.prevImagesHorizView).getChildAt(0).tag)
        fix.findViewById<View>(R.id.button_IssueFixed).performClick()
        assertEquals("Please enter the comment", ShadowToast.getTextOfLatestToast())
        // No signature dialog is shown while the comment is empty.
        assertNull(fix.supportFragmentManager.findFragmentByTag("SignDialog"))

        addPhoto(fix)
        submit(commentAndSign(fix, "Brake pads replaced", R.id.button_IssueFixed))
        // The uploads and the submit finish off the main thread, so the test waits up to 30
        // seconds for the success toast.
        StandIn.waitFor(30) { ShadowToast.getTextOfLatestToast() == "Submitted Successfully" }
        assertTrue(fix.isFinishing)

        val recorded = fixesOf("9001").single()
        // Issue Fixed is recorded as status 1; the VSTO button in the next test records 4.
        assertEquals("1", recorded["status"].asString)
        assertEquals("Brake pads replaced", recorded["comment"].asString)
        assertNotNull(stored(recorded["signatureId"].asString))
        assertNotNull(stored(recorded.getAsJsonArray("attachments").single().asJsonObject["AttachmentId"].asString))

        // The result makes the screen fetch the list again, and the test waits until issuesModel
        // is a different object, compared by identity.
        val before = issues.issuesModel
        shadowOf(issues).receiveResult(request, shadowOf(fix).resultCode, shadowOf(fix).resultIntent)
        StandIn.waitFor { issues.issuesModel !== before }
        assertEquals(mapOf("9002" to ("Tyres & Wheels" to true), "9003" to ("Lights" to false)), rows(issues))
    }

    @Test
    fun retryAfterFailedUploadSendsThePhotoOnce() {
        val issues = issuesScreen()
        val (request, fix) = openIssue(issues, "9003")
        addPhoto(fix)
        val dialog = commentAndSign(fix, "Bulb on order", R.id.button_VSTO)
        val company = StandIn.server.data.getAsJsonObject("company")
        submit(dialog)
        // Once the photo is stored (its completion waits on the main looper), S3 turns the
        // company key down, so the signature upload fails.
        repeat(1500) { if (StandIn.server.s3.isEmpty()) Thread.sleep(10) }
        // The loop above waits at most 1500 × 10 ms, or 15 seconds, for the first stored object.
        // The key is then changed under the data lock, as every change to the server's data here
        // is.
        synchronized(StandIn.server.data) { company.addProperty("awsAccessKey", "REVOKED") }
        StandIn.waitFor { ShadowToast.getTextOfLatestToast() == "Attachments upload failed, please try again" }

        // Putting the key back lets the same dialog submit a second time.
        synchronized(StandIn.server.data) { company.addProperty("awsAccessKey", "STUBACCESSKEY0000001") }
        submit(dialog)
        StandIn.waitFor(30) { ShadowToast.getTextOfLatestToast() == "Submitted Successfully" }
        val recorded = fixesOf("9003").single()
        assertEquals("4", recorded["status"].asString)
        // After the retry the fix holds one attachment: the photo stored before the failure is not
        // sent again.
        assertEquals(1, recorded.getAsJsonArray("attachments").size())

        shadowOf(issues).receiveResult(request, shadowOf(fix).resultCode, shadowOf(fix).resultIntent)
        // After the VSTO result the list is fetched again; 9003 stays in it, now with the VSTO
        // label shown.
        StandIn.waitFor { rows(issues)["9003"] == ("Lights" to true) }
    }

    @Test
    fun takePhotoNeedsACameraAndOutlivesARecreation() {
        val issues = issuesScreen()
        rows(issues)
        val lights = issues.issuesModel!!.inspectionEvents.indexOfFirst { it.eventId == "9003" }
        issues.binding.recyclerViewIssues.findViewHolderForAdapterPosition(lights)!!.itemView.performClick()
        // The fix screen is kept as a controller so that it can be recreated while the camera is
        // open.
        val screen = Robolectric.buildActivity(IssueFixActivity::class.java, shadowOf(issues).nextStartedActivityForResult.intent).setup()
        shadowOf(screen.get().application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        fun takePhoto() {
            screen.get().findViewById<View>(R.id.buttonAddImage).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        }
        // no app on the device takes pictures: nothing is started
        takePhoto()
        // With no activity resolving ACTION_IMAGE_CAPTURE, choosing Take Photo starts nothing.
        assertNull(shadowOf(screen.get()).nextStartedActivityForResult)

        // with a camera app, the screen is recreated while the camera is open
        shadowOf(screen.get().packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        takePhoto()
        val camera = shadowOf(screen.get()).nextStartedActivityForResult.intent
        val shot = File(screen.get().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "DVI/Attachments").listFiles()!!.single()
        shot.writeBytes(byteArrayOf(1, 2, 3, 4))
        // recreate() destroys the activity and builds a new one from its saved state before the
        // camera's result arrives.
        screen.recreate()
        shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null)
        // imageList is read from the class, not the instance, and holds only this one path.
        assertEquals(listOf(shot.path), IssueFixActivity.imageList)
    }

    /**
     * Seeds two issues' inputValue with semicolon-separated parts, then checks that each part
     * shows in its own row, whole.
     */
    @Test
    fun earlierCommentsAreShownWhole() {
        fun driverWrote(eventId: String, inputValue: String) = synchronized(StandIn.server.data) {
            StandIn.server.data.getAsJsonArray("issues").map { it.asJsonObject }.single { it["eventId"].asString == eventId }
                .addProperty("inputValue", inputValue)
        }
        // Each part here is label:value, and only the text after the first colon shows. So Depth
        // (mm):2 shows 2, and Position:Front left, seen 07:41 keeps its later colon.
        driverWrote("9002", "Depth (mm):2;Position:Front left, seen 07:41")
        // Parts with no colon are shown as they are.
        driverWrote("9003", "Left rear indicator out;Holder loose")
        val issues = issuesScreen()
        fun shown(eventId: String) = OperatorSteps.rows(openIssue(issues, eventId).second.findViewById(R.id.rcvComment)).map {
            // A row shows its text in newComment when that view is visible and in etComment
            // otherwise, so the visible one is read.
            it.findViewById<TextView>(if (it.findViewById<View>(R.id.newComment).visibility == View.VISIBLE) R.id.newComment else R.id.etComment).text.toString()
        }
        assertEquals(listOf("2", "Front left, seen 07:41"), shown("9002"))
        assertEquals(listOf("Left rear indicator out", "Holder loose"), shown("9003"))
    }
}
