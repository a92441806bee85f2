/*
 * Runs one page of a vehicle inspection. It loads today's stored answers into the shared
 * AssessmentData holder, lets the user sign and save, uploads attachments and the signature, and
 * then hands the assessment to SubmitExportService. A save follows this path: the Save menu checks
 * mandatory questions, then opens the signature dialog or calls permissionCheck. saveAssessment
 * writes the session, events and attachments to the Room database. uploadImagesToAWS and
 * uploadData walk originalList with uploadfileIndex and finish with the signature, then
 * updateDBAttachments stores the keys and calls submitAssessment. State is shared through
 * companion fields that onDestroy partly resets, and a broadcast receiver reacts to the service's
 * success or error.
 */
package com.pelnerel.dvi

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

import com.pelnerel.dvi.adapters.inspection.CategoryItemDetailAdapter
import com.pelnerel.dvi.database.DbManager
import com.pelnerel.dvi.database.entity.QuestionCategory
import com.pelnerel.dvi.database.entity.Questions
import com.pelnerel.dvi.database.entity.assessment.Attachments
import com.pelnerel.dvi.database.entity.assessment.DriveDetails
import com.pelnerel.dvi.database.entity.assessment.Events
import com.pelnerel.dvi.database.entity.assessment.TripSession
import com.pelnerel.dvi.databinding.ActivityInspectionBinding
import com.pelnerel.dvi.fragments.AddCommentDialog
import com.pelnerel.dvi.fragments.MandatoryQuesDialog
import com.pelnerel.dvi.fragments.SignatureDialog
import com.pelnerel.dvi.fragments.inspection.CategoriesViewModel
import com.pelnerel.dvi.fragments.inspection.InspectionItemFragment
import com.pelnerel.dvi.fragments.inspection.InspectionPagesFragment
import com.pelnerel.dvi.models.MandatoryQuestion
import com.pelnerel.dvi.utils.AssessmentData
import com.pelnerel.dvi.utils.CommonFun
import com.pelnerel.dvi.utils.Constants
import com.pelnerel.dvi.utils.Dialogs
import com.pelnerel.dvi.utils.xmlUtils.AttachmentUploader
import com.pelnerel.dvi.utils.xmlUtils.services.SubmitExportService

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * Acts as its own ServiceConnection, so it can bind to a SubmitExportService that is already
 * running and then call it directly from submitAssessment.
 */
class InspectionActivity : AppCompatActivity(), ServiceConnection {

    /**
     * Created on first use by the viewModels() delegate and scoped to this activity, so it
     * survives a rotation.
     */
    val viewModel: CategoriesViewModel by viewModels()
    lateinit var mBinding: ActivityInspectionBinding
    /**
     * Set only in onServiceConnected; while it is null, submitAssessment starts the service
     * instead of calling it.
     */
    private var mSubmitExportService: SubmitExportService? = null
    /**
     * onDestroy unbinds only when this is true, because unbindService throws
     * IllegalArgumentException for a connection that was never bound.
     */
    var mIsBound = false
    lateinit var db: DbManager
    /**
     * True when the current trip session already has a database id above zero; the Save menu, back
     * and home use it to choose between the saved and unsaved flows.
     */
    var mSessionExist = false
    /**
     * Lazy, so getSharedPreferences runs on first use inside onCreate rather than during
     * construction, before the activity has a context.
     */
    val mPreference by lazy {
        getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE)
    }
    private var mBroadcastReceiver: BroadcastReceiver? = null
    /**
     * Cleared in onCreate when the session's user_nameId differs from the logged-in "name-id"
     * string; onPrepareOptionsMenu then hides Save and Comment.
     */
    var mSameUser = true
    /**
     * Refilled by mandatoryQuestionsAttempted with one entry per category that still has
     * unanswered mandatory questions, and passed to MandatoryQuesDialog.
     */
    var remainingMandatoryQuesList: MutableList<MandatoryQuestion> = ArrayList()
    lateinit var awsUploader: AttachmentUploader
    /**
     * Created in uploadImagesToAWS; the receiver checks isInitialized before dismissing, since a
     * screen that never saved has no dialog.
     */
    lateinit var mProgressDialog: ProgressDialog

    /**
     * Static state shared with other classes, which outlives any one screen; onCreate clears
     * signature, and onDestroy resets the safety flag, signature, upload index and event-cancel
     * fields.
     */
    companion object {
        /**
         * -1 means no saved session; otherwise it holds the id of the current session taken in
         * onCreate.
         */
        var mSessionExistId = -1
        /**
         * Read from the "pageId" extra (default 0); mandatoryQuestionsAttempted lists the
         * categories of this page.
         */
        var selectedPageId = 0
        /**
         * Together with finishInspectionIfSafetyIssue this makes onResume open the signature
         * dialog and lets saveAssessment skip the mandatory check.
         */
        var markedSafetyIssue: Boolean = false
        var finishInspectionIfSafetyIssue: Boolean = false
        var isSessionAlreadyDone = false
        /**
         * Position in originalList of the next attachment to upload; reset to 0 by saveAssessment
         * and onDestroy.
         */
        var uploadfileIndex = 0
        var originalList: List<Attachments> = ArrayList()
        /**
         * Null means not yet signed; while it is null, Save opens the signature dialog instead of
         * saving.
         */
        var signature: ByteArray? = null
        /**
         * A file name under the app's Downloads/DVI/ZIP folder that the receiver deletes after a
         * successful submission.
         */
        var zipAssessmentFile: String = ""
        var signatureFilePath: String = ""
        /**
         * Written to the current session row in updateDBAttachments.
         */
        var signatureAWSKey: String = ""
        /**
         * When eventCancelled is true, onResume asks the category adapter to refresh this position
         * and then clears the flag.
         */
        var lastEventPos: Int = -1
        var eventCancelled = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Drops a signature left in the companion by an earlier screen.
        signature = null
        mBinding = ActivityInspectionBinding.inflate(layoutInflater)
        // Builds the title as form name plus vehicle in brackets, for example "Daily Check
        // (Default Vehicle)" when no vehicle_name is stored.
        title = mPreference.getString("form_name", "") + " (" + getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE).getString("vehicle_name", "Default Vehicle") + ")"
        setContentView(mBinding.root)
        setSupportActionBar(mBinding.toolbar)
        // Non-null here because setSupportActionBar has just installed the toolbar.
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_back)

        selectedPageId = intent.getIntExtra("pageId", 0)
        isSessionAlreadyDone =
            intent.getBooleanExtra("sessionDone", false)

        supportFragmentManager.beginTransaction()
            .add(R.id.fragmentAssessmentPages, InspectionPagesFragment())
        // Swaps the loading frame for the loaded frame at once, without waiting for any data.
        mBinding.frameLayoutPagesLoading.visibility = View.GONE
        mBinding.frameLayoutPagesLoaded.visibility = View.VISIBLE
        // Read from the default preferences file, not from "dvi-prefs" like the other settings.
        finishInspectionIfSafetyIssue =
            PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("finishInspectionIfSafetyIssue", false)
        db = DbManager.getRoomDbInstance(this)!!
        // Forms "User_Name-User_Id", for example "ops-7", which is compared with the session's
        // user_nameId ignoring case.
        val userDetails =
            "${mPreference.getString("User_Name", "")}-${
                mPreference.getString(
                    "User_Id",
                    ""
                )
            }"
        // A null currentSession leaves the defaults (no session, same user). A null id means the
        // session is not yet saved, and an id above zero means it is stored; an id of 0 or below
        // matches neither branch.
        InspectionTripActivity.currentSession?.let {
            if (it.id == null) {
                mSessionExist = false
                if (!it.user_nameId.equals(userDetails, ignoreCase = true))
                    mSameUser = false
            } else if (it.id!! > 0) {
                mSessionExist = true
                mSessionExistId = it.id!!
                if (!it.user_nameId.equals(userDetails, ignoreCase = true))
                    mSameUser = false
            }
        }
        // A screen made anew (after a rotation) keeps the answers already in memory.
        if (savedInstanceState == null) getDataObjects()
        // Binds only to a service that is already running; otherwise submitAssessment starts one
        // when it is needed.
        try {
            if (SubmitExportService.isSubmitServiceRunning(this)) {
                val mIntent = Intent(this, SubmitExportService::class.java)
                bindService(mIntent, this, BIND_AUTO_CREATE)
            }
        } catch (e: Exception) {
            Log.v("exception", e.message!!)
        }
        // Registered below and unregistered in onDestroy.
        mBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == SubmitExportService.ACTION_SUBMIT_ASSESSMENT_STATUS_CHANGE) {
                    // The error path dismisses any progress dialog and shows the message; the
                    // dialog's callback does nothing.
                    if (intent.hasExtra("error")) {
                        // A screen opened while the service was already running has shown no
                        // progress dialog of its own.
                        if (this@InspectionActivity::mProgressDialog.isInitialized) mProgressDialog.dismiss()
                        val errorMessage = intent.getStringExtra("error")
                        errorMessage?.let {
                            Dialogs.genericDialog(
                                this@InspectionActivity,
                                "Error",
                                it
                            ) {

                            }
                            return@let
                        }
                    } else if (intent.getStringExtra("status") == AssessmentData.AssessmentStatus.SUBMITTED.toString()) {
                        if (this@InspectionActivity::mProgressDialog.isInitialized) mProgressDialog.dismiss()
                        // Sets both the in-memory status and the stored row to COMPLETE; the row
                        // is found by formId and the vehicle_id preference.
                        AssessmentData.status = (AssessmentData.AssessmentStatus.COMPLETE).toString()

                        db.assessmentDao().updateStatus(
                            AssessmentData.AssessmentStatus.COMPLETE.toString(),
                            AssessmentData.formId, mPreference.getString("vehicle_id", "")
                                .toString()
                        )
                        //Delete uploaded zipped file and signature
                        try {

                            // Resolves to the app's external Downloads folder plus "/DVI/ZIP/"
                            // plus zipAssessmentFile.
                            val file = File(
                                "${
                                    this@InspectionActivity.getExternalFilesDir(
                                        Environment.DIRECTORY_DOWNLOADS
                                    )?.absolutePath
                                }${File.separator}DVI/ZIP/",
                                zipAssessmentFile
                            )
                            // A missing signature file is logged, while a missing zip is skipped
                            // without a log.
                            val signatureFile = File(signatureFilePath)
                            if (signatureFile.exists()) {
                                if (signatureFile.delete()) {
                                    Log.e("Signature", "Deleted")
                                }
                            } else {
                                Log.e("Signature", "Not found")
                            }
                            if (file.exists()) {
                                if (file.delete()) {
                                    Log.e("Zip File", "Deleted")
                                }
                            }
                        } catch (e: Exception) {
                            println(e.message)
                        }
                        CommonFun.showMessage(
                            this@InspectionActivity,
                            "Inspection submitted successfully", true
                        )
                        // Logs out after 1000 ms so the success message has time to show;
                        // onReceive runs on the main thread, so the Handler uses its looper.
                        Handler().postDelayed({
                            CommonFun.logout(this@InspectionActivity)
                        }, 1000)
                    }
                }
            }
        }
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(
            mBroadcastReceiver,
            IntentFilter(SubmitExportService.ACTION_SUBMIT_ASSESSMENT_STATUS_CHANGE)
        )
    }

    override fun onResume() {
        super.onResume()
        // Shows the signature dialog only when the setting is on and a safety issue is marked, and
        // never while an earlier instance is still visible.
        if (finishInspectionIfSafetyIssue) {
            if (markedSafetyIssue) {
                if (dialogFragment != null) {
                    if (!dialogFragment!!.isVisible) {
                        dialogFragment = SignatureDialog.newInstance(this)
                        dialogFragment?.show(supportFragmentManager, "SignatureDialog")
                    }
                } else {
                    dialogFragment = SignatureDialog.newInstance(this)
                    dialogFragment?.show(supportFragmentManager, "SignatureDialog")
                }
            }
        }
        if (eventCancelled) {
            // Reaches the adapter through InspectionItemFragment's static binding; the cast
            // requires the list to use CategoryItemDetailAdapter.
            val adapter =
                InspectionItemFragment.mBinding.rvCategory.adapter as CategoryItemDetailAdapter
            adapter.updateCancelledQuestion(lastEventPos)
            eventCancelled = false
        }
    }

    override fun onBackPressed() {
        // An unsaved session asks for confirmation and, on confirm, wipes all of AssessmentData
        // with clearData; the home button clears only allSessionEvents.
        if (!mSessionExist) {
            Dialogs.alertDialog(this) {
                if (AssessmentData.allSessionEvents.size > 0) {
                    AssessmentData.clearData()
                }
                finish()
            }
        } else {
            finish()
        }
    }

    /**
     * Holds the last SignatureDialog that onResume opened, so onResume can tell whether it is
     * still on screen.
     */
    var dialogFragment: SignatureDialog? = null

    /**
     * Rebuilds AssessmentData from the database for today's assessment of the stored vehicle. It
     * gathers the events and attachments of the sessions on InspectionTripActivity.selectedPageId.
     * If no assessment exists, allSessionEvents is left empty.
     */
    private fun getDataObjects() {
        AssessmentData.allSessionEvents.clear()
        // Today's date as day/month/year, the form the assessment DAO queries by.
        val mDate = CommonFun.dateFormatter("dd/MM/yyyy", Date()).toString()
        val assessment = db.assessmentDao().checkAssessmentForToday(
            mDate,
            mPreference.getString("vehicle_id", "").toString()
        )
        if (!assessment.isNullOrEmpty()) {
            // Only the first assessment returned for today is used.
            val assessmentModel = assessment[0]
            val eventsList = java.util.ArrayList<Events>()
            val eventAttachmentsList = java.util.ArrayList<Attachments>()
            val driveDetails = db.driveDetailsDao().getDetailsById(assessmentModel.id!!)
            val sessionList: List<TripSession?>? =
                db.tripSessionDao().getAllSessionsByAssessmentId(assessmentModel.id)
            if (!sessionList.isNullOrEmpty()) {
                // Only sessions of the selected page contribute events and attachments, but
                // AssessmentData.tripSession below receives every session of the assessment.
                val pageSessions: List<TripSession?> =
                    sessionList.filter { it?.pageId == InspectionTripActivity.selectedPageId }
                if (pageSessions.isNotEmpty()) {
                    for (session: TripSession? in pageSessions) {
                        val events =
                            db.eventsDao().getAllEventsBySessionId(session!!.id!!)
                        if (!events.isNullOrEmpty()) {
                            eventsList.addAll(events)
                            for (event: Events in events) {
                                val eventWiseAttachments: List<Attachments> =
                                    db.attachmentsDao().getAttachmentsByEventId(event.id!!)
                                if (!eventWiseAttachments.isNullOrEmpty())
                                    eventAttachmentsList.addAll(eventWiseAttachments)
                            }
                        }
                    }
                }
                AssessmentData.id = assessmentModel.id
                AssessmentData.uniqueId = assessmentModel.assessmentUniqueId
                // form_index must hold a decimal integer; toInt throws NumberFormatException on an
                // empty or non-numeric value.
                AssessmentData.formId =
                    mPreference.getString("form_index", "")!!.toInt()
                AssessmentData.vehicle = assessmentModel.vehicle
                AssessmentData.startDate = assessmentModel.startDateTime
                AssessmentData.status = assessmentModel.status
                AssessmentData.tripSession = sessionList as MutableList<TripSession>
                AssessmentData.details = driveDetails as MutableList<DriveDetails>
                // Keys answers by question_id, so when two sessions of the page answered the same
                // question, the event loaded later replaces the earlier one.
                val map = java.util.HashMap<String, Events>()
                eventsList.forEach {
                    // Derives both UI flags from the stored flag: unsatisfactory true gives
                    // isSatisfactory false and isUnSatisfactory true.
                    it.isSatisfactory = !it.unsatisfactory!!
                    it.isUnSatisfactory = it.unsatisfactory!!
                    map[it.question_id!!] = it
                }
                // With no events, the map cleared at the start stays in place.
                if (map.size > 0) AssessmentData.allSessionEvents = map
                AssessmentData.eventAttachments = eventAttachmentsList
                val sessionsAfterExclude =
                    AssessmentData.tripSession.filter { session: TripSession? -> session?.pageId!! > 1 }
            } else {
                AssessmentData.id = assessmentModel.id
                AssessmentData.formId =
                    mPreference.getString("form_index", "")!!.toInt()
            }

        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.inspection_menu, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Save and Comment are hidden when the session belongs to another user.
        menu?.findItem(R.id.itemSave)?.isVisible = mSameUser
        menu?.findItem(R.id.itemComment)?.isVisible = mSameUser
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            android.R.id.home -> {

                // Confirms before leaving an unsaved session, and on confirm drops only the
                // answers.
                if (!mSessionExist) {
                    Dialogs.alertDialog(this) {
                        if (AssessmentData.allSessionEvents.size > 0) {
                            AssessmentData.allSessionEvents.clear()
                        }
                        finish()
                    }
                } else {
                    finish()
                }
                return true
            }

            R.id.itemComment -> {
                AddCommentDialog.newInstance().show(supportFragmentManager, "addComment")
                return true
            }

            R.id.itemSave -> {
                // There are three outcomes. If unsigned and all mandatory questions are answered,
                // the signature dialog opens, though a new session first needs at least one
                // unsaved event. If mandatory answers are missing, they are listed. If signed,
                // permissionCheck leads to saveAssessment. mandatoryQuestionsAttempted may run
                // twice and rebuilds remainingMandatoryQuesList each time; for example, unsigned
                // with one missing answer gives false here and true below.
                if (signature == null && mandatoryQuestionsAttempted(false)) {
                    if (!mSessionExist) {
                        // session_id 0 marks events answered on this screen that are not yet tied
                        // to a saved session.
                        val filteredList = AssessmentData.allSessionEvents.filter {
                            it.value.session_id == 0
                        }.keys.toMutableList()
                        if (filteredList.isEmpty()) {
                            Toast.makeText(
                                this@InspectionActivity,
                                "No inspection events found",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            SignatureDialog.newInstance(this)
                                .show(supportFragmentManager, "SignDialog")
                        }
                    } else {
                        SignatureDialog.newInstance(this)
                            .show(supportFragmentManager, "SignDialog")
                    }
                } else if (!mandatoryQuestionsAttempted(false)) {
                    MandatoryQuesDialog.newInstance("", remainingMandatoryQuesList)
                        .show(supportFragmentManager, "MandatoryQuesDialog")
                } else {
                    permissionCheck()
                }
                return true
            }


            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQUEST_SIGN is the signature request. The bytes and the file path are both needed for the
        // later upload.
        if (requestCode == Constants.REQUEST_SIGN && resultCode == RESULT_OK) {
            // A result without the "signature" extra throws at byteArray!!.
            val byteArray = data?.getByteArrayExtra("signature")
            SignatureDialog.save(byteArray!!)
            signatureFilePath =
                data!!.getStringExtra("signatureFilePath").toString()
        }
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // The cast requires the binder to come from SubmitExportService; mIsBound lets onDestroy
        // unbind later.
        mSubmitExportService = (service as SubmitExportService.ServiceBinder).getService()
        mIsBound = true
    }

    override fun onServiceDisconnected(name: ComponentName?) {

    }


    /**
     * Unbinds only when bound, and resets companion fields so the next inspection screen starts
     * without a signature, safety flag or upload position.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mIsBound) {
            unbindService(this)
        }
        unregisterReceiver(mBroadcastReceiver)
        markedSafetyIssue = false
        signature = null
        uploadfileIndex = 0
        lastEventPos = -1
        eventCancelled = false
    }

    /**
     * Returns true below API 23 or when read access is already granted. Otherwise it requests
     * access with code 4000 and returns false, and onRequestPermissionsResult resumes the save.
     */
    fun checkPermission(): Boolean {
        if (SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Below Android 10 the request also asks for write access; from Android 10 only
                // read access is requested.
                if (SDK_INT < Build.VERSION_CODES.Q) {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE),
                        4000
                    )
                } else {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(READ_EXTERNAL_STORAGE),
                        4000
                    )
                }
                return false
            }
        }
        return true
    }

    /**
     * Starts the submit step with a SubmitForReview intent for AssessmentData.id. It calls a bound
     * service directly or starts the service otherwise; the receiver in onCreate reports the
     * outcome.
     */
    private fun submitAssessment() {
        val mIntent = Intent(this, SubmitExportService::class.java)
        mIntent.putExtra("user_selection", SubmitExportService.SubmitType.SubmitForReview)
        mIntent.putExtra("reviewRequested", false)
        mIntent.putExtra("mode", SubmitExportService.SUBMIT_ASSESSMENT)
        mIntent.putExtra("assessmentId", AssessmentData.id)
        mIntent.putExtra(
            SubmitExportService.KEY_CLASS_NAME,
            InspectionActivity.javaClass.name
        )
        mIntent.putExtra(SubmitExportService.KEY_PROGRESS_DISMISS_EARLY, true)

        if (mSubmitExportService != null) {
            Log.e("service", "start")
            mSubmitExportService?.startUploading(mIntent)
        } else {
            Log.e("service", "start")
            // From Android 8 the service is started with startForegroundService, which obliges it
            // to call startForeground within a few seconds.
            if (SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(mIntent)
            } else {
                startService(mIntent)
            }
        }
    }

    /**
     * Shows the progress dialog and creates the uploader. It loads into originalList every
     * attachment of the given events, whose ids must be non-null, and then starts the first
     * upload.
     */
    fun uploadImagesToAWS(newEvents: List<Events>) {
        mProgressDialog =
            CommonFun.getProgressDialog(this)
        mProgressDialog.setMessage("Uploading images...")
        mProgressDialog.show()
        val filePathList = ArrayList<Attachments>()
        awsUploader = AttachmentUploader(
            mProgressDialog,
            this@InspectionActivity,
            filePathList
        )
        val eventIds = ArrayList<Int>()
        newEvents.forEach {
            eventIds.add(it.id!!)
        }
        originalList = db.attachmentsDao().getAttachmentsByEvents(eventIds)
        uploadData()
    }

    // Uploads the next pending attachment, or the signature once all attachments are done
    fun uploadData() {
        // Walks originalList by index; with two attachments, calls at index 0 and 1 upload them
        // and the call at index 2 uploads the signature. An empty list goes straight to the
        // signature.
        if (originalList.isNotEmpty() && uploadfileIndex < originalList.size) {
            val filePath = originalList[uploadfileIndex].file_path
            try {
                val file = File(filePath)
                this@InspectionActivity.awsUploader.startUploadingAttachments(
                    file,
                    originalList[uploadfileIndex].event_id!!
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            uploadSignature()
        }
        // Advances after every call, the signature included, so each later call moves one step on.
        uploadfileIndex++
    }

    /**
     * Uploads the signature under Constants.signatureEvent in place of an event id; on failure the
     * progress dialog is dismissed so the screen is not blocked.
     */
    private fun uploadSignature() {
        try {
            val file = File(signatureFilePath)
            this@InspectionActivity.awsUploader.startUploadingAttachments(
                file,
                Constants.signatureEvent
            )
        } catch (e: Exception) {
            e.printStackTrace()
            mProgressDialog.dismiss()
            Log.e("Signature Upload", "Error")
        }
    }

    /**
     * Writes each returned attachmentId back to its row by id and file_path, then stores
     * signatureAWSKey on the current session. The current session must already have an id, which
     * saveAssessment gives it. The same progress dialog is reused for the submit step.
     */
    fun updateDBAttachments(imageAwsIds: List<Attachments>) {
        for (i in 0 until imageAwsIds.size) {
            db.attachmentsDao().updateAttachments(
                imageAwsIds[i].attachmentId,
                imageAwsIds[i].id!!,
                imageAwsIds[i].file_path
            )
        }
        db.tripSessionDao().updateSessionSignature(
            signatureAWSKey,
            InspectionTripActivity.currentSession!!.id!!
        )
        mProgressDialog.setMessage("Uploading Assessment...")
        mProgressDialog.show()
        submitAssessment()
    }

    /**
     * If access is not yet granted, the save waits for onRequestPermissionsResult.
     */
    fun permissionCheck() {
        if (checkPermission()) {
            saveAssessment(markedSafetyIssue)
        }
    }

    /**
     * Saves the page to the database and then starts uploads. An existing session updates stored
     * events and inserts new ones. A new session is inserted first, after the mandatory check
     * unless hasSafetyIssue is true, and receives every event with session_id 0.
     */
    fun saveAssessment(hasSafetyIssue: Boolean = false) {
        // Restarts uploads at the first attachment.
        uploadfileIndex = 0
        val currentSession = InspectionTripActivity.currentSession!!
        // Uses the US locale so month abbreviations such as "Mar" stay the same on every device.
        val time =
            SimpleDateFormat("dd/MMM/yyyy HH:mm:ss", Locale.US).format(Date()).toString()
        if (currentSession.id != null) {
            //Existing session: update its events and attachments
            val map = AssessmentData.allSessionEvents.filter {
                it.value.session_id == currentSession.id
            }
            var totalUnsatisfactoryQuestions = 0
            map.values.toMutableList().forEach {
                if (it.isUnSatisfactory) totalUnsatisfactoryQuestions++
                if (it.id != null && it.id!! > 0) {
                    db.eventsDao().updateEvent(
                        it.unsatisfactory!!,
                        it.comments ?: "",
                        it.id!!,
                        it.time ?: ""
                    )
                    AssessmentData.allSessionEvents[it.question_id!!] =
                        it
                    val attachmentList =
                        db.attachmentsDao().getAttachmentsByEventId(it.id!!)
                    val awsKeysInImageList = it.attachments.filter {
                        it.contains("https://")
                    }
                    // A stored attachment whose attachmentId appears in no remote entry is
                    // deleted, but only when at least one remote entry remains. For example,
                    // stored A and B with one entry containing A deletes B, while a list of only
                    // local paths deletes nothing.
                    for (attachment in attachmentList) {
                        var isDeleted = false
                        for (awsKey in awsKeysInImageList)
                            if (awsKey.contains(attachment.attachmentId))
                                isDeleted = true
                        if (!isDeleted && awsKeysInImageList.isNotEmpty())
                            db.attachmentsDao().deleteAttachment(attachment.attachmentId)
                    }
                    for (i in it.attachments.indices) {
                        if (!it.attachments[i].contains("https://")) {
                            val attachments =
                                Attachments(
                                    null,
                                    it.attachments[i],
                                    "image/jpeg",
                                    it.id,
                                    "0"
                                )
                            db.attachmentsDao().insert(attachments)
                        }
                    }
                } else {
                    // The returned row id is narrowed to Int and used for the attachments and for
                    // the event itself.
                    val eventId = db.eventsDao().insert(it)
                    for (i in it.attachments.indices) {
                        if (!it.attachments[i].contains("https://")) {
                            val attachments =
                                Attachments(
                                    null,
                                    it.attachments[i],
                                    "image/jpeg",
                                    eventId.toInt(),
                                    "0"
                                )
                            db.attachmentsDao().insert(attachments)
                        }
                    }
                    // Writing the id back makes a later save take the update branch for this
                    // event.
                    it.id = eventId.toInt()
                    AssessmentData.allSessionEvents[it.question_id!!] =
                        it
                }
            }
            // Stores the unsatisfactory count, the save time and the session comments.
            db.tripSessionDao().updateSession(
                totalUnsatisfactoryQuestions, time, currentSession.id!!,
                currentSession.comments
            )
            CommonFun.showMessage(this, "Inspection Saved")
            // Reloads every event of the session, so the upload covers all of its attachments.
            val eventList = db.eventsDao().getAllEventsBySessionId(currentSession.id!!)
            uploadImagesToAWS(eventList)
        } else {
            if (mandatoryQuestionsAttempted(hasSafetyIssue)) {
                // The insert returns the new row id, which becomes the session id for the events
                // below.
                currentSession.endDateTime = time
                val sessionId =
                    db.tripSessionDao().insert(currentSession).toInt()
                currentSession.id = sessionId
                val filteredList = AssessmentData.allSessionEvents.filter {
                    it.value.session_id == 0
                }.keys.toMutableList()
                if (filteredList.size > 0) {
                    var unsatisfactoryQuestions = 0
                    for (mapKey in filteredList) {
                        val event = AssessmentData.allSessionEvents[mapKey]
                        if (event != null) {
                            event.session_id = sessionId
                            val eventId = db.eventsDao().insert(event)
                            for (i in event.attachments.indices) {
                                val attachments =
                                    Attachments(
                                        null,
                                        event.attachments[i],
                                        "image/jpeg",
                                        eventId.toInt(),
                                        "0"
                                    )
                                db.attachmentsDao().insert(attachments)
                            }
                        }
                        // Counts unsatisfactory answers among the new events; for example, three
                        // events with one unsatisfactory store 1 on the session.
                        val answeredQuestion =
                            AssessmentData.allSessionEvents[mapKey]
                        if (answeredQuestion != null) {
                            if (answeredQuestion.isUnSatisfactory) unsatisfactoryQuestions++
                        }
                    }

                    db.tripSessionDao()
                        .updateSession(unsatisfactoryQuestions, sessionId)
                    CommonFun.showMessage(this, "Inspection Saved")
                    val eventList =
                        db.eventsDao().getAllEventsBySessionId(sessionId)
                    // Replaces in-memory events with their stored copies, which carry ids,
                    // matching question_id ignoring case. Keys without a match keep their old
                    // object.
                    val answeredQuestionIds = AssessmentData.allSessionEvents.keys
                    for (key in answeredQuestionIds.toList()) {
                        val questionList =
                            eventList.filter { it.question_id.equals(key, true) && it.session_id == sessionId }
                        if (questionList.isNotEmpty()) {
                            AssessmentData.allSessionEvents[key] = questionList[0]
                        }
                    }
                    uploadImagesToAWS(eventList)
                } else CommonFun.showMessage(this, "No inspection events found")
            } else MandatoryQuesDialog.newInstance("", remainingMandatoryQuesList)
                .show(supportFragmentManager, "MandatoryQuesDialog")
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 4000 matches checkPermission. The grant is re-checked through checkSelfPermission,
        // and a denial does nothing.
        if (requestCode == 4000) {
            if (grantResults.isNotEmpty()) {
                if (ActivityCompat.checkSelfPermission(
                        this,
                        READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    saveAssessment(markedSafetyIssue)
                }
            }
        }
    }

    /**
     * Returns true at once for a safety issue, leaving remainingMandatoryQuesList as it was.
     * Otherwise it rebuilds the list per category of selectedPageId and returns true only when it
     * is empty.
     */
    private fun mandatoryQuestionsAttempted(hasSafetyIssue: Boolean): Boolean {

        if (hasSafetyIssue)
            return true

        remainingMandatoryQuesList.clear()
        val categoriesOfPage =
            db.questionCategoryDao().getAllCategoriesOfPage(selectedPageId)
        for (categoryItem: QuestionCategory? in categoriesOfPage) {
            val mandatoryQuestion = MandatoryQuestion()
            mandatoryQuestion.category = categoryItem?.category_name.toString()
            val questionsList: List<Questions?> =
                db.questionsDao().getAllMandatoryQuestionsByCategory(categoryItem?.id!!)
            var hasQuestion = false
            for (question: Questions? in questionsList) {
                // A question counts as answered when its question_id is an exact key of
                // allSessionEvents. For example, a category with mandatory q1 and q2 where only q1
                // is answered adds one entry listing q2, so the method returns false.
                if (!question?.let {
                        AssessmentData.allSessionEvents.keys.contains(it.question_id)
                    }!!) {
                    hasQuestion = true
                    mandatoryQuestion.questions.add(question.question!!)
                }
            }
            if (hasQuestion)
                remainingMandatoryQuesList.add(mandatoryQuestion)
        }
        return remainingMandatoryQuesList.size == 0
    }


}
