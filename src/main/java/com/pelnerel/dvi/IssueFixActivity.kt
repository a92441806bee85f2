/*
 * Shows one vehicle issue, taken from VehicleIssuesActivity.selectedIssue, with its earlier
 * comments and saved attachment thumbnails. It lets the user add photos from the camera or
 * gallery, requires a comment, and then picks a status through one of three buttons. Each button
 * opens the signature dialog. State shared across these steps lives in the companion object, so it
 * is process-wide rather than per instance. That state covers the picked image paths, the upload
 * index, the signature file path and AWS key, and the attachment list. uploadAttachment sends one
 * image per call and then the signature, and updateIssue posts everything and finishes with
 * RESULT_OK on success.
 */
package com.pelnerel.dvi

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.pelnerel.dvi.VehicleIssuesActivity.Companion.selectedIssue
import com.pelnerel.dvi.adapters.CommentAdapter
import com.pelnerel.dvi.databinding.ActivityIssueFixBinding
import com.pelnerel.dvi.fragments.SignatureDialog
import com.pelnerel.dvi.models.Attachments
import com.pelnerel.dvi.models.LabelModel
import com.pelnerel.dvi.network.RetrofitClient
import com.pelnerel.dvi.utils.CommonFun
import com.pelnerel.dvi.utils.Constants
import com.pelnerel.dvi.utils.HelperUtils
import com.pelnerel.dvi.utils.ImagePickerUtils
import com.pelnerel.dvi.utils.xmlUtils.AttachmentUploader

import java.io.File
import java.util.Locale

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class IssueFixActivity : AppCompatActivity() {
    private lateinit var binding: ActivityIssueFixBinding
    private var photoURI: Uri? = null
    /**
     * Read lazily on first use; updateIssue takes "user-token" from here, while setImageView reads
     * "USER_COMPANY" from the same file through its own getSharedPreferences call.
     */
    val mPreference: SharedPreferences by lazy { getSharedPreferences("dvi-prefs", MODE_PRIVATE) }
    /**
     * Both lateinit fields are assigned only when uploadAttachment runs with uploadfileIndex at 0;
     * reading either earlier throws UninitializedPropertyAccessException.
     */
    lateinit  var awsUploader: AttachmentUploader
    lateinit  var mProgressDialog: ProgressDialog
    /**
     * These fields outlive any single activity instance. onCreate resets uploadfileIndex,
     * imageList and attachment, but issueStatus, signature, signatureFilePath and signatureAWSKey
     * keep whatever value they last held.
     */
    companion object{
        /**
         * Request code that onActivityResult matches to read the "signature" byte array and
         * "signatureFilePath" string extras.
         */
        const val REQUEST_SIGN=1000
        private const val imagesListKey = "IMAGES"
        private const val COMMENTS = "COMMENT"
        private const val photoUriKey = "PHOTO_URI"
        /**
         * Set to 1 by the fixed button, 2 by the cancel button and 4 by buttonVSTO, always before
         * the signature dialog opens.
         */
        var issueStatus = 0
        var signature: ByteArray? = null
        /**
         * Position in imageList of the next file to upload; the value 0 marks the start of a new
         * upload run.
         */
        var uploadfileIndex = 0
        var attachment = mutableListOf<Attachments>()
        var imageList: MutableList<String> = mutableListOf()
        var signatureFilePath = ""
        var signatureAWSKey=""
    }
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The static lists would otherwise still hold paths from an earlier screen. Clearing them
        // before the saved-state restore below also stops restored images from being listed twice.
        uploadfileIndex = 0
        imageList.clear()
        attachment.clear()
        binding = ActivityIssueFixBinding.inflate(layoutInflater)
        binding.rcvComment.layoutManager= LinearLayoutManager(this)
        setContentView(binding.root)
        val isTablet = CommonFun.isTablet(this)
        if (!isTablet) requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_back)
        supportActionBar!!.title = "Issue Details"
        // Restored paths go back through addNewImage, so imageList and the thumbnail row are
        // rebuilt together; photoURI is restored so a pending camera result can still be read.
        if (savedInstanceState != null) {
            if (savedInstanceState.getStringArrayList(imagesListKey) != null) {
                val length = savedInstanceState.getStringArrayList(imagesListKey)!!
                    .size
                for (index in 0 until length) {
                    addNewImage(
                        savedInstanceState.getStringArrayList(imagesListKey)?.get(index).toString()
                    )
                }
            }
            binding.newComment.setText(savedInstanceState.getString(COMMENTS))
            // The camera may still be writing to this Uri when the screen is recreated.
            photoURI = savedInstanceState.getParcelable(photoUriKey)
        }
        // Earlier comments use the format parsed by getCommentList; when the value is null or
        // empty no adapter is set and the list stays blank.
        val comments = selectedIssue.inputValue.orEmpty()
        if (comments.isNotEmpty()){
            val commentList=getCommentList(comments)
            binding.rcvComment.adapter= CommentAdapter(this,commentList)
        }
        binding.issueCategory.text = selectedIssue.groupName
        binding.issueDescription.text = selectedIssue.eventDescription
        binding.issueDate.text = selectedIssue.startTime
        // Only the exact value "Y" gets the error icon; any other value, null included, gets the
        // warning icon.
        if (selectedIssue.isSafetyIssue=="Y") {
            binding.priorityIcon.setImageResource(R.drawable.ic_error)
        } else {
            binding.priorityIcon.setImageResource(R.drawable.ic_warning)
        }
        val attachments :String? =selectedIssue.attachments
        if (attachments!=null)
            setImagesData(attachments)

        binding.buttonAddImage.setOnClickListener { photoPicker() }
        // All three action buttons follow the same path: the comment check, then the status code,
        // then the signature dialog.
        binding.buttonIssueFixed.setOnClickListener {
            if (isValid()) {
                issueStatus = 1
                SignatureDialog.newInstance(this)
                    .show(supportFragmentManager, "SignDialog")
            }
        }
        binding.buttonCancel.setOnClickListener {
            if (isValid()) {
                issueStatus = 2
                SignatureDialog.newInstance(this)
                    .show(supportFragmentManager, "SignDialog")
            }
        }
        // A null isResolved compares unequal to "4", so the button stays visible; it is hidden
        // only for an issue already at status "4".
        if (VehicleIssuesActivity.selectedIssue.isResolved.equals("4"))
            binding.buttonVSTO.visibility=View.GONE
        else
            binding.buttonVSTO.visibility=View.VISIBLE

        binding.buttonVSTO.setOnClickListener {
            if (isValid()) {
                issueStatus = 4
                SignatureDialog.newInstance(this)
                    .show(supportFragmentManager, "SignDialog")
            }
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Entries are comma-separated and only the text before the first "|" of each is kept;
     * "a.jpg|x,b.jpg|y" yields ["a.jpg","b.jpg"]. A single entry takes the else branch and gives
     * the same result the loop would.
     */
    private fun setImagesData(attachments:String) {
        val attachmentsList = attachments.split(",")
        var list= mutableListOf<String>()
        if (attachmentsList.size>1){
            for (attachment in attachmentsList) {
                list.add(attachment.split("|")[0])
            }
        }
        else
            list.add(attachments.split("|")[0])


        setImageView(list)

    }
    private fun setImageView(attachmentList:List<String>) {
        // Saved attachments use prevImagesHorizView, apart from the imagesHorizView used for new
        // picks; clearing it first keeps repeated calls from stacking thumbnails.
        binding.prevImagesHorizView.removeAllViews()
        for (attachment in attachmentList) {
            // https://<bucket>.s3.amazonaws.com/<COMPANY>/InspectionAttachmentsFolder/<attachment>
            val key = HelperUtils.s3Url(getString(R.string.attachmentsUploadBucket)) +
                    getSharedPreferences("dvi-prefs", MODE_PRIVATE)!!.getString("USER_COMPANY", "")
                        ?.uppercase(Locale.ROOT)!!.trim() +
                    File.separator + "InspectionAttachmentsFolder" + File.separator + attachment

            val imageView = ImageView(this)
            val imgDimen = if (CommonFun.isTablet(this)) 130F else 80F
            val layoutParams = LinearLayout.LayoutParams(
                HelperUtils.dipToPixels(this, imgDimen).toInt(),
                HelperUtils.dipToPixels(this, imgDimen).toInt()
            )
            // With two or more entries every thumbnail, the first included, gets a 10-pixel left
            // margin.
            if (attachmentList.size > 1) layoutParams.leftMargin = 10
            imageView.layoutParams = layoutParams
            binding.prevImagesHorizView.addView(imageView)
            imageView.tag = attachment
            imageView.setOnClickListener {
                // Tapping opens ImagePickerUtils.previewDialog with the full URL built above;
                // Glide below loads the same URL center-cropped over a placeholder.
                ImagePickerUtils.previewDialog(key,this,binding.prevImagesHorizView){}
                println(imageView.tag)
            }
            Glide.with(this).load(key).centerCrop().placeholder(R.drawable.ic_image_default).into(imageView);
        }

    }

    /**
     * The only check is a non-blank trimmed comment; images and signature are not required here.
     * On failure a message is shown and false is returned.
     */
    private fun isValid(): Boolean {
        if (binding.newComment.text.toString().trim().isEmpty()) {
            CommonFun.showMessage(this, "Please enter the comment", true)
        } else return true

        return false
    }

    private fun showAttachmentDialog() {
        val items: Array<CharSequence> =
            arrayOf("Take Photo", "Select from Gallery", "Cancel")
        val builder: AlertDialog.Builder =
            MaterialAlertDialogBuilder(this)
        builder.setTitle("Add Attachment")
        // Items are matched by their text. "Take Photo" stores the returned Uri in photoURI so
        // onActivityResult can later read the captured file.
        builder.setItems(items) { dialog, item ->
            if (items[item] == "Take Photo") {
                photoURI = ImagePickerUtils.dispatchTakePictureIntent(this)
            } else if (items[item] == "Select from Gallery") {
                val pickPhoto: Intent =
                    Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                pickPhoto.setType("image/*")
                startActivityForResult(pickPhoto, ImagePickerUtils.requestGallery)
            } else if (items[item] == "Cancel") {
                dialog.dismiss()
            }
        }
        builder.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Non-OK results are ignored, so a cancelled camera capture leaves photoURI set until the
        // next success.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                ImagePickerUtils.requestGallery -> {
                    addNewImage(CommonFun.getFilePathFromContentUri(this, data!!.data!!))
                    photoURI = null
                }
                /* Request Code for camera */
                ImagePickerUtils.REQUEST_IMAGE_CAPTURE -> {
                    // The camera result carries no usable data here, so the file is located
                    // through photoURI, which onSaveInstanceState keeps across recreation.
                    addNewImage(CommonFun.getFilePathFromContentUri(this, photoURI!!))
                    photoURI = null
                }
                REQUEST_SIGN -> {
                    // Both extras are read with !!, so a result missing either one throws.
                    SignatureDialog.save(data!!.getByteArrayExtra("signature")!!)
                    signatureFilePath=data.getStringExtra("signatureFilePath").toString()
                }
            }
        }
    }

    /**
     * Thumbnails for newly picked images: the path goes into imageList and a view is added to
     * imagesHorizView. Tapping it opens previewDialog, which can remove it again.
     */
    private fun addNewImage(uri: String) {
        imageList.add(uri)
        val imageView = ImageView(this)
        val imgDimen = if (CommonFun.isTablet(this)) 130F else 80F
        val layoutParams = LinearLayout.LayoutParams(
            HelperUtils.dipToPixels(this, imgDimen).toInt(),
            HelperUtils.dipToPixels(this, imgDimen).toInt()
        )
        // The list size is checked after the add, so the first image has no margin and each later
        // one gets 10 pixels.
        if (imageList.size > 1) layoutParams.leftMargin = 10
        imageView.layoutParams = layoutParams
        binding.imagesHorizView.addView(imageView)
        imageView.tag = uri
        imageView.setOnClickListener {
            previewDialog(uri)
            println(imageView.tag)
        }
        imageView.setImageURI(Uri.parse(uri))
    }

    private fun previewDialog(uri: String) {
        val dialog = Dialog(this)
        dialog.setTitle("Attachment Preview")
        dialog.setContentView(R.layout.attach_preview)
        val previewImage =
            dialog.findViewById<ImageView>(R.id.previewImage)
        val deleteButton =
            dialog.findViewById<Button>(R.id.deleteButton)
        val cancelButton =
            dialog.findViewById<Button>(R.id.cancelButton)
        previewImage.setImageURI(Uri.parse(uri))
        // MutableList.remove drops only the first equal path, so a path added twice leaves one
        // copy in imageList.
        deleteButton.setOnClickListener {
            ImagePickerUtils.removeItem(uri, binding.imagesHorizView)
            imageList.remove(uri)
            dialog.dismiss()
        }
        cancelButton.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The cast succeeds because mutableListOf creates a java.util.ArrayList on the JVM.
        outState.putStringArrayList(imagesListKey, imageList as ArrayList<String>)
        outState.putString(COMMENTS, binding.newComment.text.toString())
        outState.putParcelable(photoUriKey, photoURI)
        super.onSaveInstanceState(outState)
    }
    private fun photoPicker() {
        // The attachment dialog opens only when checkCameraPermission returns true; otherwise this
        // call does nothing.
        if (ImagePickerUtils.checkCameraPermission(this))
            showAttachmentDialog()
    }

    // Uploads the next picked image; once all are done, uploads the signature
    fun uploadAttachment() {
        // The first call of a run builds the progress dialog and uploader. With two images, calls
        // at index 0 and 1 upload them, and the call at index 2 uploads the signature; a fourth
        // call would upload the signature again.
        if (uploadfileIndex==0){
            mProgressDialog = CommonFun.getProgressDialog(this)
            mProgressDialog.setMessage("Uploading images...")
            mProgressDialog.show()
            awsUploader = AttachmentUploader(
                mProgressDialog, this,
                ArrayList()
            )
        }
        if (imageList.isEmpty() || uploadfileIndex >= imageList.size) {
            uploadSignature()
        } else {
            val imagePath=imageList[uploadfileIndex]
            // A failure is printed and swallowed, and the index still advances, so the next call
            // moves on to the following file.
            try {
                val file = File(imagePath)
                // The second argument is 0 for images and Constants.signatureEvent in
                // uploadSignature; it is the only difference between the two upload calls.
                awsUploader.startUploadingAttachments(file, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        uploadfileIndex++
    }
    private fun uploadSignature(){
        try {
            // signatureFilePath comes from the REQUEST_SIGN result in onActivityResult.
            val file = File(signatureFilePath)
            awsUploader.startUploadingAttachments(file, Constants.signatureEvent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The input is ";"-separated "label:value" pairs, and a part without ":" is a "Comment" row.
     * The text after the first ":", any later ":" included, becomes the value. For example,
     * "Odo:120;Note:ok" gives two rows. Text with neither separator becomes a single "Comment" row.
     */
    private fun getCommentList(comment:String):ArrayList<LabelModel>{
        var list=ArrayList<LabelModel>()
        // The ";" test runs first, so "Odo:120" alone takes the second branch; "a;;b" gives three
        // Comment rows, the middle one empty.
        if (comment.contains(";")){
            for (s in comment.split(";")){
                if (s.contains(":")) {
                    val labelVal=s.split(":", limit = 2)
                    list.add(LabelModel(labelVal[0],labelVal[1]))
                }
                else list.add(LabelModel("Comment",s))
            }
        }
        else if(comment.contains(":")){
            val labelVal= comment.split(":", limit = 2)
            list.add(LabelModel(labelVal[0],labelVal[1]))
        }
        else
            list.add(LabelModel("Comment",comment))

        return list
    }

     /**
      * The parameter shadows the companion issueStatus. The request sends the token, eventId,
      * trimmed comment, status, signatureAWSKey and the companion attachment list, which casts to
      * ArrayList because mutableListOf builds one.
      */
     fun updateIssue(issueStatus:Int) {
         Log.e("SignatureID>>", signatureAWSKey )

         val api = RetrofitClient.instance
         val pd = CommonFun.getProgressDialog(this)
         pd.setMessage("Sending Issue Fixed Data.....")
         pd.show()
         val call: Call<ResponseBody> = api.postIssueFixed(
             mPreference.getString("user-token", ""),
             selectedIssue.eventId,binding.newComment.text.toString().trim(),
             issueStatus,signatureAWSKey,
             attachment as java.util.ArrayList<Attachments>)
         call.enqueue(object : Callback<ResponseBody> {
             override fun onResponse(
                 call: Call<ResponseBody>,
                 response: Response<ResponseBody>
             ) {
                 pd.dismiss()
                 // On success the local signature file is deleted if present and the activity
                 // finishes with RESULT_OK; on an HTTP error code manageResponseCode handles it
                 // and the screen stays open.
                 if (response.isSuccessful) {
                     val fdelete = File(signatureFilePath)
                     if (fdelete.exists()) {
                         if (fdelete.delete()) {
                             Log.e("Mech Sign", "Deleted")
                         }
                     } else {
                         Log.e("Mech Sign", "Not found")
                     }
                     CommonFun.showMessage(
                         this@IssueFixActivity,
                         "Submitted Successfully",
                         true
                     )
                     setResult(RESULT_OK, Intent())
                     finish()
                 } else {
                     CommonFun.manageResponseCode(this@IssueFixActivity, response.code())
                     }
                 }

             // A network failure closes the dialog and shows the error. The activity is not
             // finished, so the user can submit again.
             override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                 pd.dismiss()
                 t.printStackTrace()
                 CommonFun.showMessage(this@IssueFixActivity, t.message, true)
             }
         })
     }

    /**
     * When a configuration change is delivered here, phones are locked to portrait again; tablets
     * keep their orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val isTablet = CommonFun.isTablet(this)
        if (!isTablet) requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
