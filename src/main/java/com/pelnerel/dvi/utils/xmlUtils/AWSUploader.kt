/*
 * Uploads one assessment's exported file to Amazon S3 through the SDK's TransferUtility and
 * mirrors the transfer on a notification and in broadcasts to the owning SubmitExportService. The
 * constructor runs init, which builds the S3 client and the progress notification builder.
 * startUploadingJob then records the file, and startXmlUploading starts the transfer with this
 * object as its listener. After that, onStateChanged, onProgressChanged and onError drive the
 * notification, the assessment's status and progress fields, and the service callbacks.
 * gettingConnectivityAgain and restartJOB resume the transfer whose id is held in jobID, and all
 * paths share uploadObserver, jobID, isPaused and assessmentTryCount.
 */
package com.pelnerel.dvi.utils.xmlUtils

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.model.CannedAccessControlList
import com.amazonaws.services.s3.model.ObjectMetadata
import com.pelnerel.dvi.R
import com.pelnerel.dvi.utils.Constants
import com.pelnerel.dvi.utils.HelperUtils
import com.pelnerel.dvi.utils.AssessmentData
import com.pelnerel.dvi.utils.AssessmentData.AssessmentStatus
import com.pelnerel.dvi.utils.NotificationUtil
import com.pelnerel.dvi.utils.xmlUtils.services.SubmitExportService
import java.io.File

/**
 * mAssessment is changed in place (status, progress), and its id serves as the notification id,
 * the PendingIntent request code and the key the service uses to drop the task;
 * mNotificationProgress only seeds mBaseNotification.
 */
class AWSUploader(private val mSubmitExportService: SubmitExportService,private val mSubmitExportStatusIntent:Intent, private val contentView: RemoteViews,
                           private val mNotificationManager: NotificationManager, mNotificationProgress: NotificationCompat.Builder,
                           private val mAssessment: AssessmentData) : TransferListener {
    /**
     * Created in init with a 0 of 100 progress bar, then reused and restyled by every progress,
     * pause, failure, resume and retry update, always posted under mAssessment.id.
     */
    var mNotificationAssessmentBuilder:NotificationCompat.Builder? = null
    private var mTransferUtility: TransferUtility? = null
    private var mBaseNotification: NotificationCompat.Builder
    /**
     * assessmentTryCount starts at 1 and is incremented before this check, so reconnects two
     * through five resume (counts 2..5) and the fifth stalled reconnect (count 6) gives up.
     */
    private val maxTryCount = 5
    private var sharedPreferences: SharedPreferences? = null
    private var assessmentTryCount = 1
    /**
     * Holds the id of the current transfer; startXmlUploading sets it and the failure and pause
     * branches of onStateChanged refresh it, and both resume paths look the transfer up by it.
     */
    private var jobID = 0

    private var context: Context? = null
    private var uploadObserver: TransferObserver? = null
    /**
     * Set only by onError; while true, every non-completed state change takes the short branch in
     * onStateChanged, so the resumable notification from lowBandWidthFailure is not replaced by
     * manageFailure's.
     */
    private var isPaused: Boolean = false
    private var mFile: File? = null
    private var mAssessmentUploadingCallback: GetAssessmentUploadingStatus? = null
    private var connectivityManager: ConnectivityManager? = null
    /**
     * mBaseNotification must be assigned before init runs; init needs the service's application
     * context, so the service must already be attached when this object is built.
     */
    init {
        mBaseNotification = mNotificationProgress
        init()
    }
    fun getContext():Context?{
        return context
    }
    fun getSharedPreferences():SharedPreferences?{
        return sharedPreferences
    }
    fun setSharedPreferences(sharedPreferences: SharedPreferences?){
        this.sharedPreferences = sharedPreferences
    }
    /**
     * Order matters: context is read by every later step, the preferences are needed by
     * HelperUtils.initAWS, and the !! calls throw if the context or preferences are missing.
     */
    fun init() {
        this@AWSUploader.context = mSubmitExportService.applicationContext
        TransferNetworkLossHandler.getInstance(mSubmitExportService)
        sharedPreferences = context?.getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE)
        connectivityManager = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val s3 = HelperUtils.initAWS(sharedPreferences!!)
        mTransferUtility = TransferUtility.builder().context(this@AWSUploader.context) // Context required to access the device file system
                .s3Client(s3) // AmazonS3Client instance for communication
                .build()
        mNotificationAssessmentBuilder = NotificationUtil.makeNotification("Uploading Assessment", "Assessment", "Uploading Assessment", context,
                mNotificationManager, NotificationCompat.PRIORITY_MAX).setProgress(100, 0, false)
    }

    /**
     * Expected to be called when the network returns; it does nothing before a transfer exists or
     * when the transfer is not in one of the five stalled states listed below.
     */
    fun gettingConnectivityAgain() {
        if (uploadObserver == null) {
            return
        }
        if (TransferState.FAILED == uploadObserver?.state || TransferState.WAITING_FOR_NETWORK == uploadObserver?.state || TransferState.PENDING_NETWORK_DISCONNECT == uploadObserver?.state ||
                TransferState.PAUSED == uploadObserver?.state || TransferState.WAITING == uploadObserver?.state) {
            assessmentTryCount++
            if (uploadObserver != null && maxTryCount>= assessmentTryCount ){
                // Example: 250000 of 1000000 bytes gives 25.0, shown as 25; refreshView is false,
                // so the assessment status is not changed or broadcast here.
                val progress = (uploadObserver?.bytesTransferred!!.toFloat()/uploadObserver?.bytesTotal!!.toFloat()) * 100
                manageResumed(mNotificationAssessmentBuilder, progress.toInt(),mAssessment.id,false)
                // The listener is attached before the resume, so a transfer that ends at once
                // still reports. Resuming ends the pause that onError set.
                isPaused = false
                uploadObserver = mTransferUtility?.getTransferById(jobID)
                uploadObserver?.setTransferListener(this)
                mTransferUtility?.resume(jobID)
            }else{
                mSubmitExportService.serviceUploadingException(mAssessment,Exception(context?.getString(R.string.str_uploading_issue)))
                mSubmitExportService.removeTaskFromMap(mAssessment.id)
                manageRetryPolicy(mNotificationAssessmentBuilder,mAssessment.id,false)
            }
        }
    }

    /**
     * A missing file is ignored and leaves any earlier file in place, so startXmlUploading then
     * uploads that earlier file or does nothing.
     */
    fun startUploadingJob(mFile: File) {
        if (mFile.exists()) {
            this.mFile = mFile
        }
    }

    /**
     * Does nothing when no existing file was recorded; the id of the new transfer is kept in jobID
     * for later resumes.
     */
    fun startXmlUploading() {
        if (mFile != null && mFile?.exists()!!) {
            // The object key is the file's name. The bucket string also carries the client name.
            // The listener is registered before the transfer starts, so a fast one still reports.
            uploadObserver = mTransferUtility?.upload(bucket, mFile?.name!!, mFile!!, ObjectMetadata(), CannedAccessControlList.BucketOwnerFullControl, this)
            if (uploadObserver != null) {
                jobID = uploadObserver!!.id
            }
        }
    }

    /**
     * On completion the steps run in this order: clear the progress notification, post the success
     * notification, mark the assessment SUBMITTED, broadcast its status, drop the task and stop
     * the service.
     */
    override fun onStateChanged(id: Int, state: TransferState) {
        if (TransferState.COMPLETED == state) {
            Log.e("AWS urls","https://" + bucket + ".s3.amazonaws.com/" +uploadObserver?.key)
            mNotificationManager.cancel(mAssessment.id)
            mSubmitExportService.sendBroadcast(Intent().putExtra("Data", 100))
            uploadSuccessfully()
            mAssessment?.status = AssessmentStatus.SUBMITTED.toString()
            mSubmitExportStatusIntent?.putExtra("assessmentId", mAssessment.id)
            mSubmitExportStatusIntent?.putExtra("status", mAssessment.status)
            mSubmitExportService.sendBroadcast(mSubmitExportStatusIntent)
            mSubmitExportService.removeTaskFromMap(mAssessment.id)
            mTransferUtility?.cancel(jobID)
            mSubmitExportService.stopServiceFinally()
        } else if (TransferState.FAILED == state || isPaused) {
            mSubmitExportService.sendBroadcast(Intent().putExtra("Data", 100))
            jobID = id
        } else if (!isPaused) {
            if (!isPaused && (TransferState.FAILED == state || TransferState.WAITING == state || TransferState.WAITING_FOR_NETWORK == state || TransferState.PENDING_NETWORK_DISCONNECT == state)) {
                mSubmitExportService.sendBroadcast(Intent().putExtra("Data", 100))
                jobID = id
                manageFailure(mNotificationAssessmentBuilder, mAssessment.id)
            } else if (TransferState.RESUMED_WAITING == state) {
                isPaused = false
                val progress = (uploadObserver?.bytesTransferred!!.toFloat()/uploadObserver?.bytesTotal!!.toFloat()) * 100
                manageResumed(mNotificationAssessmentBuilder, progress.toInt(),mAssessment.id,true)
            } else if (TransferState.IN_PROGRESS == state) {
                mAssessment.status = AssessmentStatus.AWS_UPLOADING.toString()
                isPaused = false
            }
        }
    }

    /**
     * Example: 300 of 1200 bytes gives 25.0, so the bar, the assessment's progress field and the
     * callback all get 25.
     */
    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
        val percentage = bytesCurrent.toFloat()/bytesTotal * 100.toFloat()
        Log.d("percentage",""+percentage)
        mNotificationAssessmentBuilder!!.setProgress(100, percentage.toInt(), false)
        mNotificationManager.notify(mAssessment.id, mNotificationAssessmentBuilder!!.build())
        mAssessment.progress = percentage.toInt()
        if (mAssessmentUploadingCallback!=null){
            // A throwing callback is caught and logged, so the notification update above still
            // stands and the exception does not leave this listener method.
            try {
                mAssessmentUploadingCallback?.onProgressChanged( percentage.toInt())
            } catch (e: Exception) {
                Log.e("AWS Upload Progress", e.message.toString())
            }
        }
    }

    /**
     * Pauses the failed transfer by the id the SDK reports, sets isPaused, and shows the resumable
     * notification; a null exception or message falls back to the generic uploading-issue string.
     */
    override fun onError(id: Int, ex: Exception?) {
        Log.e("Uploading Fail", ex?.message.toString())
        mTransferUtility?.pause(id)
        isPaused = true
        lowBandWidthFailure(mNotificationAssessmentBuilder, mAssessment.id, ex?.message ?: context?.getString(R.string.str_uploading_issue))
    }

    /**
     * Builds a KEY_RESUME broadcast action carrying the assessment id; clearing mActions first
     * keeps repeated failures from stacking resume buttons, and a 0,0 progress bar hides the bar.
     */
    fun lowBandWidthFailure(mNotificationProgress: NotificationCompat.Builder?, notificationID: Int, message: String?) {
        val resumeIntent = Intent(SubmitExportService.KEY_RESUME)
        resumeIntent.putExtra("AssessmentID", assessment.id)
        // The request code is the assessment id, so each assessment's resume action keeps its own
        // AssessmentID extra; FLAG_UPDATE_CURRENT only refreshes that assessment's pending broadcast.
        val resumePendingIntent = PendingIntent.getBroadcast(context, assessment.id, resumeIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        mNotificationProgress?.mActions?.clear()
        mNotificationProgress?.setSmallIcon(R.drawable.ic_disconnect)?.setContentTitle(message)
                ?.setContentText("Uploading failed.")?.setPriority(NotificationCompat.PRIORITY_MAX)?.setWhen(0)?.addAction(R.drawable.ic_cloud_upload,"Upload Resume", resumePendingIntent)
                ?.setProgress(0, 0, false)
        mNotificationManager.notify(notificationID, mNotificationProgress!!.build())
        // The status is set to PAUSED before updateManageAssessmentList, because that method reads
        // it from mAssessment.
        mAssessment.status = AssessmentStatus.PAUSED.toString()
        updateManageAssessmentList(message!!)
    }

    /**
     * Uses the same builder as the progress notification but clears its actions, so no resume
     * button is shown; the status becomes AWS_INTERNET_REQUIRED.
     */
    fun manageFailure(mNotificationProgress: NotificationCompat.Builder?, notificationID: Int) {
        mNotificationProgress?.setSmallIcon(R.drawable.ic_disconnect)?.setContentTitle("Please check your network settings.")
                ?.setContentText("Uploading failed.")?.setProgress(0, 0, false)
        mNotificationProgress?.mActions?.clear()
        mNotificationManager.notify(notificationID, mNotificationProgress!!.build())
        mAssessment.status = AssessmentStatus.AWS_INTERNET_REQUIRED.toString()
        updateManageAssessmentList("Please check your network settings.")
    }

    /**
     * refreshView is false from gettingConnectivityAgain and true from the RESUMED_WAITING branch
     * and restartJOB; only the true case changes the status and broadcasts it.
     */
    fun manageResumed(mNotificationProgress: NotificationCompat.Builder?, progress: Int, notificationID: Int, refreshView:Boolean) {
        mNotificationProgress?.setSmallIcon(R.drawable.ic_connected)
                ?.setContentTitle("Uploading")?.setContentText("Uploading on AWS resume")?.setProgress(100, progress, false)
        mNotificationProgress?.mActions?.clear()
        mNotificationManager.notify(notificationID, mNotificationProgress!!.build())
        if (refreshView){
            mAssessment.status = AssessmentStatus.AWS_INTERNET_REQUIRED.toString()
            updateManageAssessmentList("")
        }
    }
    /**
     * Both cancels hit mAssessment.id when called from gettingConnectivityAgain; the error
     * notification is then reposted under notificationID as not ongoing, so it can be dismissed.
     */
    fun manageRetryPolicy(mNotificationProgress: NotificationCompat.Builder?, notificationID: Int,refreshView: Boolean) {
        mNotificationManager.cancel(notificationAssessmentID)
        mNotificationManager.cancel(notificationID)
        mNotificationProgress?.setSmallIcon(R.drawable.ic_connected)?.setContentTitle("Assessment Error")
                ?.setProgress(0, 0, false)?.setContentText(context?.getString(R.string.str_uploading_issue))
                ?.setOngoing(false)
        mNotificationManager.notify(notificationID, mNotificationProgress!!.build())
        if (refreshView){
            mAssessment.status = AssessmentStatus.AWS_INTERNET_REQUIRED.toString()
            updateManageAssessmentList((context?.getString(R.string.str_uploading_issue)).toString())
        }
    }

    /* Notification */
    fun failUploading() {
        mNotificationManager.cancel(mAssessment.id)
        mBaseNotification = NotificationCompat.Builder(context!!).setContent(contentView)
                .setOnlyAlertOnce(false).setOngoing(false)
                .setPriority(Notification.PRIORITY_HIGH).setWhen(System.currentTimeMillis())
                .setTicker("Fail submitting assessment...").setSmallIcon(R.drawable.cross_red)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mBaseNotification.setChannelId(Constants.CHANNEL_ID)
        }
        mBaseNotification.build().icon = R.drawable.cross_red
        val noti = mBaseNotification.build()
        noti.flags = mBaseNotification.build().flags and Notification.FLAG_ONGOING_EVENT.inv()
        mBaseNotification.build().contentView.setViewVisibility(R.id.progress, View.INVISIBLE)
        mBaseNotification.build().contentView.setViewVisibility(R.id.text, View.VISIBLE)
        mBaseNotification.build().contentView.setTextViewText(R.id.title, "Failed")
        mBaseNotification.build().contentView.setTextViewText(R.id.title, "Assessment Uploading")
        mBaseNotification.build().contentView.setTextViewText(R.id.text, "Assessment uploading is failed.")
        mBaseNotification.build().contentView.setImageViewResource(R.id.image, R.drawable.cross_red)
        mNotificationManager.notify(mAssessment.id, mBaseNotification.build())
    }

    /**
     * Called from the COMPLETED branch of onStateChanged; it mirrors failUploading with the tick
     * icon and success texts on the same contentView.
     */
    fun uploadSuccessfully() {
        mNotificationManager.cancel(mAssessment.id)
        mBaseNotification = NotificationCompat.Builder(context!!).setContent(contentView)
                .setOnlyAlertOnce(false).setOngoing(false)
                .setPriority(Notification.PRIORITY_HIGH).setWhen(System.currentTimeMillis())
                .setTicker("Submitted assessment...").setSmallIcon(R.drawable.notification_tick_icon)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mBaseNotification.setChannelId(Constants.CHANNEL_ID)
        }
        Log.e("Notification ", "Filter ")
        mBaseNotification.build().icon = R.drawable.notification_tick_icon
        val noti = mBaseNotification.build()
        noti.flags = mBaseNotification.build().flags and Notification.FLAG_ONGOING_EVENT.inv()
        mBaseNotification.build().contentView.setViewVisibility(R.id.progress, View.INVISIBLE)
        mBaseNotification.build().contentView.setViewVisibility(R.id.text, View.VISIBLE)
        mBaseNotification.build().contentView.setTextViewText(R.id.title, "Assessment Uploaded")
        mBaseNotification.build().contentView.setTextViewText(R.id.title, "Assessment Uploaded")
        mBaseNotification.build().contentView.setTextViewText(R.id.text, "Assessment is uploaded and submitted successfully.")
        mBaseNotification.build().contentView.setImageViewResource(R.id.image, R.drawable.notification_tick_icon)
        mNotificationManager.notify(mAssessment.id, mBaseNotification.build())
    }

    /**
     * True before any transfer exists and for every state other than the five stalled ones,
     * COMPLETED included.
     */
    val isInProgress: Boolean
        get() = if (uploadObserver != null) {
            !(TransferState.WAITING == uploadObserver?.state || TransferState.PAUSED == uploadObserver?.state ||
                    TransferState.FAILED == uploadObserver?.state || TransferState.WAITING_FOR_NETWORK == uploadObserver?.state ||
                    TransferState.PENDING_NETWORK_DISCONNECT == uploadObserver?.state)
        } else true

    /**
     * The same status intent is reused, so each call overwrites the extras of the previous
     * broadcast; the error goes only on a copy, so later broadcasts do not carry it.
     */
    fun updateManageAssessmentList( errorMessage: String) {
        // Callers set mAssessment.status before calling, since the status is read here rather than
        // passed in.
        mSubmitExportStatusIntent?.putExtra("assessmentId", mAssessment.id)
        mSubmitExportStatusIntent?.putExtra("status", mAssessment.status)
        mSubmitExportService.sendBroadcast(Intent(mSubmitExportStatusIntent).putExtra("error", errorMessage))
    }
    /**
     * Supplies the id placed in the resume intent built by lowBandWidthFailure.
     */
    val assessment: AssessmentData
        get() = mAssessment

      fun setAssessmentUploadingCallback(mAssessmentUploadingCallback: GetAssessmentUploadingStatus?) {
        this.mAssessmentUploadingCallback = mAssessmentUploadingCallback
    }

     /**
      * Built on every read, so a changed client name applies to the next upload; for example, a
      * bucket resource "base" and client "c1" give "base/c1" where File.separator is "/".
      */
     val bucket: String
        get() = (context!!.getString(R.string.assessmentUploadBucket)
                + File.separator + mSubmitExportService.getClientName())

    /**
     * onProgressChanged receives the whole percent computed in this class's onProgressChanged, and
     * any exception it throws is caught there and logged.
     */
    interface GetAssessmentUploadingStatus {
        fun onProgressChanged(progress:Int)
        fun onPause()
    }
     /**
      * Resumes whatever transfer jobID last recorded, ending the pause that onError set.
      * onStateChanged updates it on failure or pause.
      */
     fun restartJOB() {
        isPaused = false
        uploadObserver = mTransferUtility?.getTransferById(jobID)
        uploadObserver?.setTransferListener(this)
        mTransferUtility?.resume(jobID)
        // Example: 512 of 2048 bytes gives 25; refreshView true sets AWS_INTERNET_REQUIRED and
        // broadcasts it with an empty error string.
        val progress = (uploadObserver?.bytesTransferred!!.toFloat()/uploadObserver?.bytesTotal!!.toFloat()) * 100
        manageResumed(mNotificationAssessmentBuilder, progress.toInt(),mAssessment.id,true)
    }

    /**
     * Equal to mAssessment.id, so manageRetryPolicy's first cancel targets the same notification
     * as the progress updates.
     */
    val notificationAssessmentID: Int
        get() = mAssessment.id

    fun getNotificationAssessmentBuilder(): NotificationCompat.Builder? {
        return mNotificationAssessmentBuilder
    }

}
