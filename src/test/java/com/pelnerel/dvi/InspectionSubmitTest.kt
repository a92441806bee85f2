/*
 * Carries an inspection page from answers to upload under Robolectric. answerPage answers each
 * category's questions and raises one issue with a comment and a camera photo. signAndSave signs
 * and saves, which uploads the photo and signature and yields the SubmitExportService intent. Each
 * test then starts that service itself and waits for the assessment to reach COMPLETE. Other tests
 * cover pauses for lost network or a refused key, resumed by a connectivity broadcast or the
 * notification's action, and how labels, photos and the signature dialog survive reopening and
 * recreation.
 */
package com.pelnerel.dvi

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import com.pelnerel.dvi.database.DbManager
import com.pelnerel.dvi.fragments.SignatureDialog
import com.pelnerel.dvi.fragments.inspection.InspectionItemFragment
import com.pelnerel.dvi.fragments.inspection.InspectionPagesFragment
import com.pelnerel.dvi.utils.AssessmentData
import com.pelnerel.dvi.utils.xmlUtils.services.SubmitExportService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.w3c.dom.Element
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Locale
import java.util.zip.ZipInputStream
import javax.imageio.ImageIO
import javax.xml.parsers.DocumentBuilderFactory

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // IssueReportActivity shows the photo (ImageView.setImageURI decodes it)
class InspectionSubmitTest {
    /**
     * A getter, so every use fetches the database from DbManager at that moment.
     */
    private val db get() = DbManager.getRoomDbInstance(OperatorSteps.context)!!
    /**
     * An 8 by 8 RGB image encoded as JPEG by ImageIO. It is written where the camera would save,
     * and compared byte for byte with what lands in S3.
     */
    private val photo = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()

    @Before
    fun setUp() {
        StandIn.start()
        // These statics outlive any activity, so each is reset here to keep one test's answers,
        // signature and upload index out of the next.
        AssessmentData.clearData()
        InspectionTripActivity.assessmentId = 0
        InspectionActivity.markedSafetyIssue = false
        InspectionActivity.signature = null
        InspectionActivity.uploadfileIndex = 0
        InspectionActivity.signatureAWSKey = ""
        SignatureDialog.signature = null
        OperatorSteps.logIn()
        // Granted up front so that taking a photo opens no permission prompt.
        shadowOf(OperatorSteps.context as android.app.Application)
            .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Gives ACTION_IMAGE_CAPTURE an activity to resolve to, so the camera intent can be
        // started.
        shadowOf(OperatorSteps.context.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
    }

    /** Rows of the selected category's questions, by question text. */
    private fun questions(): Map<String, View> =
        OperatorSteps.rows(InspectionItemFragment.mBinding.rvCategory)
            .associateBy { it.findViewById<TextView>(R.id.issueCategory).text.toString() }

    /** The first page's inspection screen, showing its third category's questions. */
    private fun openThirdCategory(): InspectionActivity {
        val inspection = Robolectric.buildActivity(InspectionActivity::class.java, OperatorSteps.openFirstPage()).setup().get()
        val pages = inspection.supportFragmentManager.findFragmentByTag("catFragment") as InspectionPagesFragment
        // Index 2 is the third row of the category list.
        OperatorSteps.rows(pages.mBinding.rvCategory)[2].performClick()
        return inspection
    }

    /** Every question of the page Satisfactory, but [issue]: Unsatisfactory with a comment and a camera photo. */
    private fun answerPage(screen: ActivityController<InspectionActivity>, issue: String, comment: String) {
        val inspection = screen.get()
        val pages = inspection.supportFragmentManager.findFragmentByTag("catFragment") as InspectionPagesFragment
        // Each category is selected in turn, and questions() then reads the rows
        // InspectionItemFragment shows for it.
        for (c in pages.categoriesList.indices) {
            OperatorSteps.rows(pages.mBinding.rvCategory)[c].performClick()
            // associateBy keys rows by question text, so if two rows had the same text only the
            // last would be answered.
            for ((question, row) in questions()) {
                if (question != issue) {
                    row.findViewById<View>(R.id.satisfactoryButton).performClick()
                    continue
                }
                row.findViewById<View>(R.id.unSatisfactoryButton).performClick()
                // The screen is paused while the report is open and resumed after Save, so it runs
                // its lifecycle callbacks as it would when another screen covers it.
                screen.pause()
                // OperatorSteps.started gives the intent the inspection screen just started, which
                // opens the report for this question.
                val report = Robolectric.buildActivity(IssueReportActivity::class.java, OperatorSteps.started(inspection)).setup().get()
                OperatorSteps.rows(report.mBinding.rcvComment)[0].findViewById<EditText>(R.id.newComment).setText(comment)
                report.mBinding.addImageBtn.performClick()
                val choice = (ShadowDialog.getLatestDialog() as AlertDialog).listView
                choice.performItemClick(choice, 0, 0) // Take Photo
                val camera = shadowOf(report).nextStartedActivityForResult
                // The camera is told to write to this Uri, and its last segment is the file name
                // under DVI/Attachments.
                val out = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
                // the camera writes the shot into the file behind the FileProvider Uri
                File(report.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "DVI/Attachments/${out.lastPathSegment}").writeBytes(photo)
                // RESULT_OK arrives with no data, so the app must read the photo from the file it
                // named.
                shadowOf(report).receiveResult(camera.intent, Activity.RESULT_OK, null)
                report.mBinding.saveIssueButton.performClick()
                screen.resume()
            }
        }
    }

    /** Signs on the pad of the signature dialog that Save opened, and returns that dialog. */
    private fun signPad(screen: ActivityController<InspectionActivity>): SignatureDialog {
        val inspection = screen.get()
        // shown fetches the SignatureDialog, tagged SignDialog, that Save opened.
        val signDialog = OperatorSteps.shown<SignatureDialog>(inspection, "SignDialog")
        SignatureDialog.mBinding.signature.performClick()
        screen.pause()
        OperatorSteps.sign(inspection)
        screen.resume()
        return signDialog
    }

    /** Save, signed on the pad: photo and signature go to S3; the intent that starts SubmitExportService. */
    private fun signAndSave(screen: ActivityController<InspectionActivity>): Intent {
        val inspection = screen.get()
        inspection.onOptionsItemSelected(RoboMenuItem(R.id.itemSave))
        signPad(screen).requireView().findViewById<View>(R.id.submit).performClick()
        // runUntil waits for the start to be recorded. nextStartedService then takes it off the
        // list, so later checks see only newer starts.
        OperatorSteps.runUntil { shadowOf(inspection).peekNextStartedService() != null }
        return shadowOf(inspection).nextStartedService
    }

    /** Submits [screen]'s page while S3 refuses the company's key, until the upload pauses; returns the right key. */
    private fun pausedUpload(screen: ActivityController<InspectionActivity>): String {
        val submit = signAndSave(screen)
        // The company's key is read before the change, so the caller can restore it.
        val company = StandIn.server.data.getAsJsonObject("company")
        val key = company.get("awsAccessKey").asString
        // Changed only after signAndSave, so the photo and signature were already accepted and
        // only the zip is refused.
        synchronized(StandIn.server.data) { company.addProperty("awsAccessKey", "ANOTHERKEY") }
        // Robolectric records service starts without running them, so the recorded intent is fed
        // to a service built here.
        Robolectric.buildService(SubmitExportService::class.java, submit).create().startCommand(0, 0)
        OperatorSteps.runUntil { AssessmentData.status == "PAUSED" }
        return key
    }

    @Test
    fun pageIsAnsweredSignedSavedAndSubmitted() {
        val screen = Robolectric.buildActivity(InspectionActivity::class.java, OperatorSteps.openFirstPage()).setup()
        val inspection = screen.get()

        // nothing answered yet: Save lists the mandatory questions
        inspection.onOptionsItemSelected(RoboMenuItem(R.id.itemSave))
        OperatorSteps.shown<DialogFragment>(inspection, "MandatoryQuesDialog").dismiss()

        answerPage(screen, "Parking brake", "Lever slips")
        Robolectric.buildService(SubmitExportService::class.java, signAndSave(screen)).create().startCommand(0, 0)
        OperatorSteps.runUntil { db.assessmentDao().getAll().single().status == "COMPLETE" }
        assertEquals("Inspection submitted successfully", ShadowToast.getTextOfLatestToast())
        // then one logout, however often the screen was resumed
        OperatorSteps.runUntil { inspection.isFinishing }
        // generateSequence drains every recorded start until null. Counting the LoginActivity
        // starts catches a logout repeated by several resumes.
        val logins = generateSequence { shadowOf(inspection).nextStartedActivity }.count { it.component?.className == LoginActivity::class.java.name }
        assertEquals(1, logins)

        val session = db.tripSessionDao().getAllSessionsByAssessmentId(InspectionTripActivity.assessmentId).single()
        assertEquals(1, session.issuesCount)
        val events = db.eventsDao().getAllEventsBySessionId(session.id!!)
        // Seven events are saved for the page, exactly one of them unsatisfactory: the Parking
        // brake issue, id BT-BRK-2.
        assertEquals(7, events.size)
        val issue = events.single { it.unsatisfactory == true }
        assertEquals("BT-BRK-2", issue.question_id)
        assertEquals("Lever slips", issue.comments)
        val photoKey = db.attachmentsDao().getAttachmentsByEventId(issue.id!!).single().attachmentId

        val s3 = StandIn.server.s3
        // An attachment's S3 key is made of bucket, company and folder, then the id saved with the
        // attachment. The photo bytes must come back unchanged.
        assertArrayEquals(photo, s3["dvi-attachments/ACME/InspectionAttachmentsFolder/$photoKey"])
        assertNotNull(s3["dvi-attachments/ACME/InspectionAttachmentsFolder/${session.signature}"])
        // There must be exactly one zip under the assessments prefix, and its first entry holds
        // the exported XML.
        val zip = s3.entries.single { it.key.startsWith("dvi-assessments/ACME/") && it.key.endsWith(".zip") }.value
        val xml = ZipInputStream(ByteArrayInputStream(zip)).use { it.nextEntry; it.readBytes() }
        val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ByteArrayInputStream(xml))
        assertEquals("1", (doc.getElementsByTagName("Session").item(0) as Element).getAttribute("PageId"))
        val eventTypes = doc.getElementsByTagName("EventType")
        val parkingBrake = (0 until eventTypes.length).map { eventTypes.item(it) as Element }
            .single { it.getAttribute("et_name_id") == "BT-BRK-2" }
        // The unsatisfactory answer is exported as Value -1, the comment as inputValue and the
        // photo by its attachmentId.
        assertEquals("-1", parkingBrake.getElementsByTagName("Value").item(0).textContent)
        assertEquals("Lever slips", parkingBrake.getElementsByTagName("inputValue").item(0).textContent)
        assertEquals(photoKey, (parkingBrake.getElementsByTagName("Attachment").item(0) as Element).getAttribute("attachmentId"))
    }

    @Test
    fun uploadStalledByTheNetworkResumesWhenItReturns() {
        val screen = Robolectric.buildActivity(InspectionActivity::class.java, OperatorSteps.openFirstPage()).setup()
        answerPage(screen, "Brake lights", "Left brake light out")
        val submit = signAndSave(screen)

        // the device goes offline before the zip is put
        val network = shadowOf(OperatorSteps.context.getSystemService(ConnectivityManager::class.java))
        // Kept so the same network info can be restored below.
        val online = OperatorSteps.context.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // A Wi-Fi network in state DISCONNECTED rather than null, so the app sees a network that
        // is present but down.
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED))
        Robolectric.buildService(SubmitExportService::class.java, submit).create().startCommand(0, 0)
        // The upload stops in AWS_INTERNET_REQUIRED and puts no zip while offline.
        OperatorSteps.runUntil { AssessmentData.status == "AWS_INTERNET_REQUIRED" }
        assertTrue(StandIn.server.s3.keys.none { it.startsWith("dvi-assessments/") })

        // back online: Android tells the registered receivers
        network.setActiveNetworkInfo(online)
        // The broadcast reaches receivers registered for CONNECTIVITY_ACTION, and the upload must
        // resume from it.
        OperatorSteps.context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        OperatorSteps.runUntil { db.assessmentDao().getAll().single().status == "COMPLETE" }
        // A count of 1 shows the resumed upload put the zip once.
        assertEquals(1, StandIn.server.s3.keys.count { it.startsWith("dvi-assessments/ACME/") })
    }

    @Test
    fun failedUploadResumesFromItsNotification() {
        val screen = Robolectric.buildActivity(InspectionActivity::class.java, OperatorSteps.openFirstPage()).setup()
        answerPage(screen, "Brake lights", "Left brake light out")

        // S3 refuses the zip: the upload pauses with an error and a resume action
        val key = pausedUpload(screen)
        val error = ShadowDialog.getLatestDialog() as AlertDialog
        // The error dialog names the access key, and confirming it closes the dialog.
        assertTrue(error.findViewById<TextView>(android.R.id.message)!!.text.contains("access key"))
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // The right key is restored before resuming, so the retry can succeed.
        synchronized(StandIn.server.data) { StandIn.server.data.getAsJsonObject("company").addProperty("awsAccessKey", key) }
        val notices = OperatorSteps.context.getSystemService(NotificationManager::class.java)
        // The paused notice is posted under AssessmentData.id and carries exactly one action.
        val paused = shadowOf(notices).getNotification(AssessmentData.id)
        assertEquals("Upload Resume", paused.actions.single().title)
        // Sending the action's PendingIntent resumes the upload as tapping Upload Resume would.
        paused.actions.single().actionIntent.send()
        OperatorSteps.runUntil { db.assessmentDao().getAll().single().status == "COMPLETE" }
        assertEquals("Inspection submitted successfully", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun missingSignatureFileEndsTheUploadWithAMessage() {
        val screen = Robolectric.buildActivity(InspectionActivity::class.java, OperatorSteps.openFirstPage()).setup()
        answerPage(screen, "Brake lights", "Left brake light out")
        val inspection = screen.get()
        inspection.onOptionsItemSelected(RoboMenuItem(R.id.itemSave))
        val signDialog = signPad(screen)
        // the pad's file is gone by the time the photo is up and the signature follows
        File(InspectionActivity.signatureFilePath).delete()
        signDialog.requireView().findViewById<View>(R.id.submit).performClick()
        // When the signature upload fails the progress dialog closes. runUntil waits for that
        // before the toast is checked.
        OperatorSteps.runUntil { !inspection.mProgressDialog.isShowing }
        assertEquals("Attachments upload failed, please try again", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun hyphenatedNameOnACommaDecimalDeviceIsExportedAsWritten() {
        val employee = StandIn.server.data.getAsJsonArray("employees")[0].asJsonObject
        // The employee record changes before logging in again, so the export takes the hyphenated
        // name from the new login.
        synchronized(StandIn.server.data) { employee.addProperty("lastName", "Morgan-Lee") }
        OperatorSteps.logIn()
        val screen = Robolectric.buildActivity(InspectionActivity::class.java, OperatorSteps.openFirstPage()).setup()
        answerPage(screen, "Brake lights", "Left brake light out")
        val submit = signAndSave(screen)
        val locale = Locale.getDefault()
        // The German locale writes decimals with a comma, yet the version must still be exported
        // as 1.0 with a point.
        Locale.setDefault(Locale.GERMANY)
        try {
            Robolectric.buildService(SubmitExportService::class.java, submit).create().startCommand(0, 0)
            OperatorSteps.runUntil { db.assessmentDao().getAll().single().status == "COMPLETE" }
        } finally {
            // Restored in finally so that a failure here leaves no other test on the German
            // locale.
            Locale.setDefault(locale)
        }
        val zip = StandIn.server.s3.entries.single { it.key.startsWith("dvi-assessments/ACME/") }.value
        val xml = ZipInputStream(ByteArrayInputStream(zip)).use { it.nextEntry; it.readBytes() }
        val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ByteArrayInputStream(xml))
        assertEquals("1.0", (doc.getElementsByTagName("AssessmentForm").item(0) as Element).getAttribute("version"))
        val session = doc.getElementsByTagName("Session").item(0) as Element
        // The hyphen must survive in InstructorName, with InstructorPno reading 1001.
        assertEquals("Ada Morgan-Lee", session.getAttribute("InstructorName"))
        assertEquals("1001", session.getAttribute("InstructorPno"))
    }

    @Test
    fun singleLabelIsReadBackWithoutItsName() {
        val inspection = openThirdCategory()
        fun report(): IssueReportActivity {
            // Each call marks Wheel nuts Unsatisfactory again and opens a fresh report on it, so
            // the second call shows what was saved.
            questions().getValue("Wheel nuts").findViewById<View>(R.id.unSatisfactoryButton).performClick()
            return Robolectric.buildActivity(IssueReportActivity::class.java, OperatorSteps.started(inspection)).setup().get()
        }
        val first = report()
        OperatorSteps.rows(first.mBinding.rcvComment).single().findViewById<EditText>(R.id.etComment).setText("Front left")
        first.mBinding.saveIssueButton.performClick()
        // A label's value is stored as label:value, and Wheel nuts has a single label, Position.
        assertEquals("Position:Front left", AssessmentData.allSessionEvents.getValue("BT-TYR-2").comments)

        val again = OperatorSteps.rows(report().mBinding.rcvComment).single().findViewById<EditText>(R.id.etComment)
        // Reopened, the row shows only the value after the label's name.
        assertEquals("Front left", again.text.toString())
    }

    @Test
    fun eachTypedLabelIsKeptWhole() {
        val inspection = openThirdCategory()
        fun report(): ActivityController<IssueReportActivity> {
            questions().getValue("Tread depth").findViewById<View>(R.id.unSatisfactoryButton).performClick()
            return Robolectric.buildActivity(IssueReportActivity::class.java, OperatorSteps.started(inspection))
        }
        // a small screen: the depth is typed while the list shows only its first row, the position
        // after scrolling
        val first = report().create().start().resume().get()
        val list = first.mBinding.rcvComment
        // An exact height of 1 pixel lets the RecyclerView lay out only its first row, the depth.
        // rows() reaches the second row later.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 1)
        // findViewHolderForAdapterPosition(0) takes the row already laid out, without scrolling.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.etComment).setText("2")
        OperatorSteps.rows(list)[1].findViewById<EditText>(R.id.etComment).setText("Rear left, seen 07:40")
        first.mBinding.saveIssueButton.performClick()
        // Two labels are joined with ';', each as label:value, and the ':' inside 07:40 stays in
        // the value.
        assertEquals("Depth (mm):2;Position:Rear left, seen 07:40", AssessmentData.allSessionEvents.getValue("BT-TYR-1").comments)

        val again = OperatorSteps.rows(report().setup().get().mBinding.rcvComment).map { it.findViewById<EditText>(R.id.etComment).text.toString() }
        // Reading back splits the stored text into each row's value and keeps the colon in the
        // time.
        assertEquals(listOf("2", "Rear left, seen 07:40"), again)

        // a single label's value with a ";" in it
        fun nuts(): IssueReportActivity {
            questions().getValue("Wheel nuts").findViewById<View>(R.id.unSatisfactoryButton).performClick()
            return Robolectric.buildActivity(IssueReportActivity::class.java, OperatorSteps.started(inspection)).setup().get()
        }
        val single = nuts()
        // A ';' inside a single label's value must not be split on when the value is read back.
        OperatorSteps.rows(single.mBinding.rcvComment).single().findViewById<EditText>(R.id.etComment).setText("Front left; two loose")
        single.mBinding.saveIssueButton.performClick()
        val reopened = OperatorSteps.rows(nuts().mBinding.rcvComment).single().findViewById<EditText>(R.id.etComment)
        assertEquals("Front left; two loose", reopened.text.toString())
    }

    @Test
    fun photosOfAnOpenReportOutliveItsRecreation() {
        val inspection = openThirdCategory()
        questions().getValue("Wheel nuts").findViewById<View>(R.id.unSatisfactoryButton).performClick()
        val screen = Robolectric.buildActivity(IssueReportActivity::class.java, OperatorSteps.started(inspection)).setup()
        fun takePhoto(): Intent {
            screen.get().mBinding.addImageBtn.performClick()
            val choice = (ShadowDialog.getLatestDialog() as AlertDialog).listView
            choice.performItemClick(choice, 0, 0) // Take Photo
            val camera = shadowOf(screen.get()).nextStartedActivityForResult.intent
            val out = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            // The shot is written before the result arrives, as a camera would write it.
            File(screen.get().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "DVI/Attachments/${out.lastPathSegment}").writeBytes(photo)
            return camera
        }

        // the screen is recreated while the camera is open
        val kept = takePhoto()
        // The result for the first photo reaches the rebuilt screen, which must still know the
        // file it asked for.
        screen.recreate()
        shadowOf(screen.get()).receiveResult(kept, Activity.RESULT_OK, null)
        // a second photo is deleted from its preview, then the screen is recreated again
        shadowOf(screen.get()).receiveResult(takePhoto(), Activity.RESULT_OK, null)
        // Child 1 is the second photo's preview, and its dialog's delete button removes that
        // photo.
        screen.get().mBinding.imagesHorizView.getChildAt(1).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.deleteButton).performClick()
        // The screen is recreated again after the delete, so the list of kept photos must survive
        // a second rebuild.
        screen.recreate()

        val report = screen.get()
        OperatorSteps.rows(report.mBinding.rcvComment).single().findViewById<EditText>(R.id.etComment).setText("Rear right")
        report.mBinding.saveIssueButton.performClick()
        // Only the first photo's file is attached, matched by the name taken from its EXTRA_OUTPUT
        // Uri.
        val attachment = AssessmentData.allSessionEvents.getValue("BT-TYR-2").attachments.single()
        assertEquals(kept.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment, File(attachment).name)
        assertEquals(1, report.mBinding.imagesHorizView.childCount)
    }

    @Test
    fun signatureDialogStillSubmitsTheAnswersAfterTheScreenTurns() {
        val screen = Robolectric.buildActivity(InspectionActivity::class.java, OperatorSteps.openFirstPage()).setup()
        answerPage(screen, "Brake lights", "Left brake light out")
        screen.get().onOptionsItemSelected(RoboMenuItem(R.id.itemSave))
        // The dialog must be showing before the screen is recreated.
        OperatorSteps.shown<SignatureDialog>(screen.get(), "SignDialog")
        // the tablet turns: the screen and its dialog are made anew
        screen.recreate()
        val inspection = screen.get()
        // signPad finds the rebuilt dialog by its tag, and submitting from it must still save the
        // answers.
        signPad(screen).requireView().findViewById<View>(R.id.submit).performClick()
        OperatorSteps.runUntil { shadowOf(inspection).peekNextStartedService() != null }
        // Seven events saved under the current session show that the rebuilt dialog still reached
        // the answers.
        assertEquals(7, db.eventsDao().getAllEventsBySessionId(InspectionTripActivity.currentSession.id!!).size)
    }

    @Test
    fun pageOpenedAgainWhileItsUploadIsPausedTakesTheResult() {
        val page = OperatorSteps.openFirstPage()
        val screen = Robolectric.buildActivity(InspectionActivity::class.java, page).setup()
        answerPage(screen, "Brake lights", "Left brake light out")
        val key = pausedUpload(screen)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        synchronized(StandIn.server.data) { StandIn.server.data.getAsJsonObject("company").addProperty("awsAccessKey", key) }

        // the driver leaves the page and opens it again, then resumes the upload
        screen.pause().stop().destroy()
        Robolectric.buildActivity(InspectionActivity::class.java, page).setup()
        val notices = OperatorSteps.context.getSystemService(NotificationManager::class.java)
        // Resuming from the notification must finish the upload and reach the new screen's toast.
        shadowOf(notices).getNotification(AssessmentData.id).actions.single().actionIntent.send()
        OperatorSteps.runUntil { db.assessmentDao().getAll().single().status == "COMPLETE" }
        assertEquals("Inspection submitted successfully", ShadowToast.getTextOfLatestToast())
    }
}
