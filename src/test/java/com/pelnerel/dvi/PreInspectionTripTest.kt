/*
 * Robolectric tests that drive the pre-inspection form and the trip screen as an operator would,
 * then check what lands in Room, in shared preferences and in the intents the screens start. setUp
 * restarts StandIn's server and database and zeroes the static ids the activities keep, so no test
 * sees another's assessment. The chosen vehicle reaches InspectionTripActivity only through the
 * preferences that tripController writes before building it. Replies arrive on OkHttp threads, so
 * checks that follow a network step first wait through cards or StandIn.waitFor, which idle the
 * main looper until the condition holds.
 */
package com.pelnerel.dvi

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnerel.dvi.database.DbManager
import com.pelnerel.dvi.fragments.HasSafetyIssueDialog
import com.pelnerel.dvi.fragments.PreviousInspectionDialog
import com.pelnerel.dvi.utils.AssessmentData
import com.pelnerel.dvi.utils.CommonFun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class PreInspectionTripTest {
    /**
     * A getter, not a stored value: StandIn.start drops the database instance before each test, so
     * reading it on each use picks up whatever instance DbManager holds now rather than one from
     * an earlier test.
     */
    private val db get() = DbManager.getRoomDbInstance(OperatorSteps.context)!!

    @Before
    fun setUp() {
        // This must run first: it restores the server's data from its file, empties its S3, points
        // the JVM-wide settings at it and clears FileProvider's cached roots.
        StandIn.start()
        AssessmentData.clearData()
        // The activities keep these ids in statics that outlive a test; zeroing them keeps one
        // test's assessment or page from carrying into the next.
        PreInspectionActivity.mAssessmentId = 0
        InspectionTripActivity.assessmentId = 0
        InspectionTripActivity.selectedPageId = 0
        OperatorSteps.logIn()
    }

    /** The trip screen for a vehicle picked as VehicleInspectionDialog stores it. */
    private fun tripScreen(id: String, name: String, desc: String): InspectionTripActivity = tripController(id, name, desc).get()

    /**
     * The vehicle is written and committed synchronously before the activity is built, so it is in
     * place when setup runs. Returning the controller lets a test take the activity through pause,
     * stop and saved state.
     */
    private fun tripController(id: String, name: String, desc: String): ActivityController<InspectionTripActivity> {
        OperatorSteps.prefs.edit().putString("vehicle_id", id).putString("vehicle_name", name)
            .putString("vehicle_number", desc).commit()
        CommonFun.setUpdateFormDetails(OperatorSteps.context)
        return Robolectric.buildActivity(InspectionTripActivity::class.java).setup()
    }

    private fun cards(trip: InspectionTripActivity): List<View> {
        // The cards are added only after a reply arrives, so this waits, up to waitFor's default
        // 15 seconds, for at least one child, then returns every child in order.
        StandIn.waitFor { trip.mBinding.container.childCount > 0 }
        return (0 until trip.mBinding.container.childCount).map { trip.mBinding.container.getChildAt(it) }
    }

    /**
     * Goes from the empty pre-inspection form through validation, signing and saving to a started
     * inspection page, checking the stored assessment and the session the trip screen sets up.
     */
    @Test
    fun operatorFillsDriveDetailsAndStartsAPage() {
        val pre = Robolectric.buildActivity(PreInspectionActivity::class.java).setup().get()
        // no vehicle chosen yet: the vehicle dialog
        OperatorSteps.pickVehicle(pre, "T14 box truck")
        // These rows serve validation and signing; after signing the list is read again, because
        // its holders are rebound.
        val rows = OperatorSteps.rows(pre.findViewById<RecyclerView>(R.id.rcvForm))
        fun field(hint: String) = OperatorSteps.field(rows, hint)
        assertEquals("Ada Morgan", field("Driver Name").text.toString())
        assertEquals("1001", field("Driver ID").text.toString())

        // a required field left empty: nothing is stored
        pre.findViewById<View>(R.id.inspectionButton).performClick()
        // The toast names the empty required field, and the database stays empty, so validation
        // runs before anything is written.
        assertEquals("Please enter the Odometer:", ShadowToast.getTextOfLatestToast())
        assertTrue(db.assessmentDao().getAll().isEmpty())
        // so is one typed in and deleted again
        field("Odometer").setText("30")
        field("Odometer").setText("")
        pre.findViewById<View>(R.id.inspectionButton).performClick()
        assertEquals("Please enter the Odometer:", ShadowToast.getTextOfLatestToast())

        field("Odometer").setText("30200")
        field("Trailer No").setText("NONE")
        // a time picked that is not the clock's outlives the rebind after signing
        field("Time").performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(14, 30) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        OperatorSteps.signDriveDetails(pre, rows)
        val redrawn = OperatorSteps.rows(pre.findViewById(R.id.rcvForm))
        assertEquals("30200", OperatorSteps.field(redrawn, "Odometer").text.toString())
        // rows bound anew on other rows' holders still show their fields
        assertTrue(listOf("Date", "Time").all { OperatorSteps.field(redrawn, it).isShown })
        pre.findViewById<View>(R.id.inspectionButton).performClick()

        // single() both fetches the assessment and checks that the rejected clicks stored nothing.
        val assessment = db.assessmentDao().getAll().single()
        assertEquals("V102", assessment.vehicle)
        val details = db.driveDetailsDao().getDetailsById(assessment.id!!).associateBy { it.detailId }
        assertEquals("T14", details["vehicle_name"]!!.value)
        assertEquals("30200", details["odometer"]!!.value)
        // The 14:30 picked in the dialog is stored in 12-hour form, as 02:30 PM.
        assertEquals("02:30 PM", details["inspection_time"]!!.value)
        assertTrue(details["driver_signature"]!!.value.isNotEmpty())

        // The trip screen is built with the intent the pre-inspection screen started, so it gets
        // the extras that screen passed.
        val trip = Robolectric.buildActivity(InspectionTripActivity::class.java, OperatorSteps.started(pre)).setup().get()
        val cards = cards(trip)
        assertEquals(listOf("Pre-Trip", "Post-Trip"), cards.map { it.findViewById<TextView>(R.id.tvTitle).text.toString() })

        // no open issues for this vehicle: straight to the start mileage
        cards[0].performClick()
        OperatorSteps.startMileage(trip, "30200")
        // Starting the page waits on a reply, so the test waits until some activity has been
        // started rather than checking at once.
        StandIn.waitFor { shadowOf(trip).peekNextStartedActivity() != null }
        val page = OperatorSteps.started(trip)
        assertEquals(InspectionActivity::class.java.name, page.component!!.className)
        val session = InspectionTripActivity.currentSession
        assertEquals(assessment.id, session.assessmentId)
        assertEquals("30200", session.startMileage)
        // The session joins the driver name and ID shown in the form with a hyphen.
        assertEquals("Ada Morgan-1001", session.user_nameId)
        assertEquals(page.getIntExtra("pageId", 0), session.pageId)

        val inspection = Robolectric.buildActivity(InspectionActivity::class.java, page).setup().get()
        assertEquals(3, inspection.viewModel.categories.value!!.size)
    }

    /**
     * After the single earlier issue for V201 is acknowledged, the entered start mileage brings up
     * a dialog with an OK button. No activity starts until it is tapped; after that, the page
     * opens with the entered mileage kept.
     */
    @Test
    fun mileageBelowTheLastKnownOneIsWarnedAbout() {
        val trip = tripScreen("V201", "C7", "C7,Cargo van")
        cards(trip)[0].performClick()
        val issues = OperatorSteps.shown<PreviousInspectionDialog>(trip)
        assertEquals(1, OperatorSteps.rows(issues.requireView().findViewById(R.id.rvInspection)).size)
        issues.requireView().findViewById<View>(R.id.submitButton).performClick()

        OperatorSteps.startMileage(trip, "90000")
        // The dialog appears only after a reply, so the test waits for a dialog that has an
        // okButton instead of taking the latest one at once.
        StandIn.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.okButton) != null }
        assertNull(shadowOf(trip).peekNextStartedActivity())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.okButton).performClick()
        assertEquals(InspectionActivity::class.java.name, OperatorSteps.started(trip).component!!.className)
        assertEquals("90000", InspectionTripActivity.currentSession.startMileage)
    }

    /**
     * V101 has three earlier issues. Acknowledging them leads to HasSafetyIssueDialog, whose
     * submit starts LoginActivity and empties the stored token.
     */
    @Test
    fun openSafetyIssueEndsTheSession() {
        val trip = tripScreen("V101", "T12", "T12,Box van")
        cards(trip)[0].performClick()
        val issues = OperatorSteps.shown<PreviousInspectionDialog>(trip)
        assertEquals(3, OperatorSteps.rows(issues.requireView().findViewById(R.id.rvInspection)).size)
        issues.requireView().findViewById<View>(R.id.submitButton).performClick()

        OperatorSteps.shown<HasSafetyIssueDialog>(trip).requireView().findViewById<View>(R.id.submitButton).performClick()
        assertEquals(LoginActivity::class.java.name, OperatorSteps.started(trip).component!!.className)
        // The token is overwritten with an empty value rather than removed, so the default null is
        // not what comes back.
        assertEquals("", OperatorSteps.prefs.getString("user-token", null))
    }

    /**
     * Same vehicle as above, but the screen is saved while the earlier-issues dialog is open and
     * is then rebuilt from that Bundle in a new activity.
     */
    @Test
    fun openSafetyIssueStillStopsTheTripOnAScreenRestoredAfterTheProcessEnded() {
        val screen = tripController("V101", "T12", "T12,Box van")
        cards(screen.get())[0].performClick()
        OperatorSteps.shown<PreviousInspectionDialog>(screen.get())
        // Android ends the process in the background and later brings the screen back from its saved state
        val state = Bundle()
        // The controller runs the lifecycle in the order Android uses when it ends a background
        // process: pause, stop, save state, destroy.
        screen.pause().stop().saveInstanceState(state).destroy()
        // A process that ends loses its static fields. Clearing the dialog's statics means the
        // three rows the restored dialog shows cannot come from them.
        PreviousInspectionDialog.list = listOf()
        PreviousInspectionDialog.param = null
        // setup(state) hands the saved Bundle to the new activity's onCreate and
        // onRestoreInstanceState.
        val trip = Robolectric.buildActivity(InspectionTripActivity::class.java).setup(state).get()

        val issues = OperatorSteps.shown<PreviousInspectionDialog>(trip)
        assertEquals(3, OperatorSteps.rows(issues.requireView().findViewById(R.id.rvInspection)).size)
        issues.requireView().findViewById<View>(R.id.submitButton).performClick()
        OperatorSteps.shown<HasSafetyIssueDialog>(trip)
    }

    /**
     * Puts a zipped assessment for V102 in S3 under today's date, then checks that opening the
     * trip screen imports it into Room with its drive detail, one session and its events.
     */
    @Test
    fun todaysInspectionFromAnotherTabletIsTakenIn() {
        // another tablet sent today's Pre-Trip of T14 (one check left without a value); this one has none of its own
        val xml = """<VigilForm><AssessmentForm><AssessmentFormID>101</AssessmentFormID><VehicleId>V102</VehicleId></AssessmentForm>
            <RecordingDetails><LoggerID>tablet-2</LoggerID><StartTime>18/Dec/2026 06:10:00</StartTime><Sessions>
            <Session ID="1" PageId="1" StartMileage="30100" EndMileage="" StartTime="18/Dec/2026 06:12:00" EndTime="18/Dec/2026 06:20:00"
              InstructorId="5002" InstructorPno="1002" InstructorName="Ben Carter" SignatureId="sig-1.png" Comments=""/></Sessions></RecordingDetails>
            <DriveDetails><Field input="number" label="Odometer:" type="odometer">30100</Field></DriveDetails>
            <EventGroups><EventGroup group_name_id="BT-LGT" page="1"><EventTypes>
            <EventType et_name_id="BT-LGT-1" inputStyle="BT-PF" mandatory="True" isSafetyIssue="False"><Events>
              <Event><Value>-1</Value><time></time><inputValue>Left out</inputValue><Attachments/></Event></Events></EventType>
            <EventType et_name_id="BT-LGT-3" inputStyle="BT-PF" mandatory="False" isSafetyIssue="False"><Events>
              <Event><Value></Value><time></time><inputValue></inputValue><Attachments/></Event></Events></EventType>
            </EventTypes></EventGroup></EventGroups></VigilForm>"""
        // The XML is zipped as a single assessment.xml entry. use closes the ZipOutputStream,
        // which writes the zip's central directory before toByteArray reads the bytes.
        val zip = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { it.putNextEntry(ZipEntry("assessment.xml")); it.write(xml.toByteArray()) }
        }.toByteArray()
        // The key is the bucket and company folder, then today's date as yyyyMMdd and the vehicle
        // id, so it matches only on the day the test runs. Locale.US keeps the digits ASCII.
        StandIn.server.s3["dvi-assessments/ACME/${SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())}_V102.zip"] = zip

        val trip = tripScreen("V102", "T14", "T14 box truck")
        // The card's inspector line joins the Session's InstructorName and InstructorPno with a
        // hyphen; it does not use the logged-in user.
        assertEquals("Inspected by: Ben Carter-1002", cards(trip)[0].findViewById<TextView>(R.id.tvInspectionBy).text.toString())
        val assessment = db.assessmentDao().getAll().single()
        assertEquals("30100", db.driveDetailsDao().getDetailsById(assessment.id!!).single().value)
        val session = db.tripSessionDao().getAllSessionsByAssessmentId(assessment.id!!).single()
        // Only one issue is counted: BT-LGT-1 has the value -1, while the optional BT-LGT-3 has an
        // empty value and is stored as not unsatisfactory.
        assertEquals(1, session.issuesCount)
        val events = db.eventsDao().getAllEventsBySessionId(session.id!!).associateBy { it.question_id }
        // The event's inputValue from the XML is stored as its comments.
        assertEquals("Left out", events.getValue("BT-LGT-1").comments)
        assertEquals(false, events.getValue("BT-LGT-3").unsatisfactory)
    }
}
