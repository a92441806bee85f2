/*
 * Uploads a sequence of attachment files, then a signature file, to S3 through the AWS
 * TransferUtility, and acts as the listener for its own transfers. The hosting activity starts
 * each upload; each completion callback either asks the activity for the next file or, once the
 * activity's static index reaches its list size, uploads the signature. When the signature upload
 * completes, the collected keys go back to the activity. The class shares state with
 * InspectionActivity or IssueFixActivity through their static index, lists and signature fields,
 * and a failure or error resets that index to 0.
 */
package com.pelnerel.dvi.utils.xmlUtils

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.widget.Toast
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.model.CannedAccessControlList
import com.amazonaws.services.s3.model.ObjectMetadata
import com.pelnerel.dvi.InspectionActivity
import com.pelnerel.dvi.IssueFixActivity
import com.pelnerel.dvi.R
import com.pelnerel.dvi.utils.Constants
import com.pelnerel.dvi.utils.HelperUtils
import com.pelnerel.dvi.database.entity.assessment.Attachments
import java.io.File
import java.util.Locale
import java.util.UUID

/**
 * The context must be InspectionActivity or IssueFixActivity, because every callback casts to one
 * or the other.
 */
class AttachmentUploader(progressDial: ProgressDialog, context : Activity, imgIds:MutableList<Attachments>): TransferListener {
    /**
     * Holds only the most recent transfer, and the completion branches read its key, so each
     * callback reports the upload started last.
     */
    var uploadObserver: TransferObserver? = null
    var mContext: Context? = null
    var mProgressDialog: ProgressDialog? = null
    var mTransferUtility: TransferUtility? = null
    var imageAwsIds: MutableList<Attachments>? = null
    var jobID = 0
    /**
     * Tells the completion callback whether the transfer that finished was the signature or an
     * ordinary attachment.
     */
    var eventID=0

    var sharedPreferences: SharedPreferences?=null

    init {
        mContext = context
        mProgressDialog = progressDial
        imageAwsIds = imgIds
        sharedPreferences = context.getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE)
        // This runs after sharedPreferences is set, because HelperUtils.initAWS dereferences it
        // with !!.
        initAWSUpload()
    }

    private fun initAWSUpload() {
        // The network-loss handler instance is obtained before the TransferUtility is built, so
        // the SDK's network-loss handling is in place for every transfer.
        TransferNetworkLossHandler.getInstance(mContext)
        val mClient = HelperUtils.initAWS(sharedPreferences!!)
        mTransferUtility = TransferUtility.builder().context(mContext).s3Client(mClient).build()
    }

    fun startUploadingAttachments(file: File?,eventId:Int){

        val attachmentsKey: String = UUID.randomUUID().toString()
        // If the file is null or absent, nothing is uploaded and the upload is reported as failed.
        if (file != null && file.exists()) {
            // Each upload gets a random UUID key, so repeated uploads of the same file never share
            // an object key. The listener is registered before the transfer starts, so a fast one
            // still reports.
            uploadObserver = mTransferUtility!!.upload(getAttachmentsBucket(), attachmentsKey, file, ObjectMetadata(), CannedAccessControlList.Private, this)
            if (uploadObserver!=null) {
                jobID = uploadObserver!!.id
            }
        } else {
            // onStateChanged does not read the id, so passing the previous jobID, or 0, here has
            // no effect.
            onStateChanged(jobID, TransferState.FAILED)
        }
        eventID=eventId

    }

    override fun onStateChanged(id: Int, state: TransferState) {
        Log.e("TransferState :", "" + state)
        if (TransferState.COMPLETED == state) {
            // The URL combines the bucket resource, the company name uppercased with Locale.ROOT
            // and then trimmed (" abc" becomes "ABC"), the fixed folder and the object key. It
            // repeats the pieces of getAttachmentsBucket and is only logged.
            val completeUrl = "https://"+mContext!!.getString(R.string.attachmentsUploadBucket)+".s3.amazonaws.com/"+sharedPreferences!!.getString("USER_COMPANY","")?.uppercase(Locale.ROOT)!!.trim()+File.separator+"InspectionAttachmentsFolder"+File.separator+uploadObserver!!.key

            if (mContext is InspectionActivity) {
                // If originalList is empty and this is not the signature event, neither inspection
                // branch runs and the dialog stays open.
                if (InspectionActivity.originalList.isNotEmpty()&&eventID!=Constants.signatureEvent) {
                    //updating Attachment aws ids in inspection object
                    val attachment = InspectionActivity.originalList[InspectionActivity.uploadfileIndex - 1]
                    attachment.attachmentId = uploadObserver!!.key
                    imageAwsIds!!.add(attachment)
                    // With 3 files, index 3 moves on to the signature, while index 2 shows
                    // "Uploading Images 2/3" and asks the activity for the next file.
                    if (InspectionActivity.uploadfileIndex >= InspectionActivity.originalList.size) {
                        uploadSignature(InspectionActivity.signatureFilePath)
                    } else {
                        mProgressDialog!!.setMessage("Uploading Images ${InspectionActivity.uploadfileIndex}/${InspectionActivity.originalList.size}")
                        (mContext as InspectionActivity?)?.uploadData()
                    }
                }else if (eventID==Constants.signatureEvent){
                    InspectionActivity.signatureAWSKey = uploadObserver!!.key

                    dismissProgDialog()
                    (mContext as InspectionActivity?)?.updateDBAttachments(imageAwsIds!!)
                }
            } else{

                if (eventID!=Constants.signatureEvent){
                    //updating Attachment aws ids in issue fix attachments
                    val attachment = com.pelnerel.dvi.models.Attachments()
                    attachment.attachmentId=uploadObserver!!.key
                    IssueFixActivity.attachment.add(attachment)

                    Log.e("AWS urls", "" +IssueFixActivity.attachment.size + "---"+completeUrl)

                    // This follows the same rule as the inspection branch: an index equal to
                    // imageList.size means every image is done, so the signature is uploaded next.
                    if (IssueFixActivity.uploadfileIndex >= IssueFixActivity.imageList.size) {
                        uploadSignature(IssueFixActivity.signatureFilePath)
                    }
                    else {
                        mProgressDialog!!.setMessage("Uploading Images ${IssueFixActivity.uploadfileIndex}/${IssueFixActivity.imageList.size}")
                        (mContext as IssueFixActivity?)?.uploadAttachment()
                    }
                }else{
                    dismissProgDialog()
                    IssueFixActivity.signatureAWSKey = uploadObserver!!.key
                    (mContext as IssueFixActivity).updateIssue(IssueFixActivity.issueStatus)

                }
            }
        }
        // A failure resets the activity's index so a retry starts from the first file. Only the
        // issue flow also clears its collected attachments, while imageAwsIds is left as it is.
        if (TransferState.FAILED == state) {
            Toast.makeText(mContext, "Attachments upload failed, please try again", Toast.LENGTH_SHORT).show()

            dismissProgDialog()
            if (mContext is InspectionActivity){
                InspectionActivity.uploadfileIndex=0
            }else{
                IssueFixActivity.uploadfileIndex=0
                IssueFixActivity.attachment.clear()
            }
        }
    }

    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
        Log.d("percentage", "" + (bytesCurrent.toFloat() / bytesTotal) * 100)

        // Float division gives 512 of 2048 bytes as 25.0, so the bar shows 25. A bytesTotal of 0
        // with bytesCurrent 0 gives NaN, which toInt turns into 0.
        val percentage = (bytesCurrent.toFloat() / bytesTotal) * 100
        mProgressDialog!!.progress = percentage.toInt()
    }

    /**
     * Error handling matches the FAILED branch except that no toast is shown.
     */
    override fun onError(id: Int, ex: Exception?) {
        Log.e("Uploading Fail", "before")

        dismissProgDialog()
        if (mContext is InspectionActivity){
            InspectionActivity.uploadfileIndex=0
        }else{
            IssueFixActivity.uploadfileIndex=0
            IssueFixActivity.attachment.clear()
        }
    }

    fun getContext(): Context? {
        return mContext
    }

    fun isInProgress(): Boolean {
        // Any state not listed counts as in progress, including COMPLETED, and with no observer
        // yet the result is also true.
        return if (uploadObserver != null) {
            !(TransferState.WAITING == uploadObserver!!.state
                    || TransferState.PAUSED == uploadObserver!!.state
                    || TransferState.FAILED == uploadObserver!!.state
                    || TransferState.WAITING_FOR_NETWORK == uploadObserver!!.state
                    || TransferState.PENDING_NETWORK_DISCONNECT == uploadObserver!!.state)
        } else true
    }

    fun getAttachmentsBucket(): String {
        // An empty company preference produces "bucket//InspectionAttachmentsFolder", because the
        // empty segment still gets both separators.
        return mContext!!.getString(R.string.attachmentsUploadBucket) + File.separator +
                sharedPreferences!!.getString("USER_COMPANY","")?.uppercase(Locale.ROOT)!!.trim() + File.separator + "InspectionAttachmentsFolder"
    }


    /**
     * The showing check lets both the success and failure paths call this without dismissing a
     * dialog that is already closed.
     */
    fun dismissProgDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog!!.isShowing) {
                mProgressDialog!!.dismiss()
            }
        }
    }

    // Event id -111 marks the signature upload that follows the attachments
    private fun uploadSignature(signatureFilePath: String) {

        try {

            // Exceptions thrown while starting the signature upload are only printed, so no
            // callback fires and the progress dialog is not dismissed here.
            startUploadingAttachments(File(signatureFilePath),Constants.signatureEvent)
        }
        catch (e:Exception){
            e.printStackTrace()
        }
    }
}
