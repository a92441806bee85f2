/*
 * Shows a form for reporting an unsatisfactory answer to one inspection question: one text field
 * per label, plus photo attachments, prefilled from the session's in-memory event for that
 * question. onCreate reads the question from the intent and the Room database. setSaveData then
 * rebuilds labelsList and imagesFilePathsList from AssessmentData.allSessionEvents. The save
 * button joins the label values into one comment string and writes it, the attachment paths and a
 * timestamp into that event. Photos come from the camera or the gallery through onActivityResult
 * and are appended by addNewImage, and both image lists are put into the saved instance state. For
 * a question flagged as a safety issue, InspectionIssueDialog is shown after saving instead of
 * closing the screen.
 */
package com.pelnerel.dvi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.MenuItem
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.pelnerel.dvi.adapters.CommentAdapter
import com.pelnerel.dvi.database.DbManager
import com.pelnerel.dvi.database.entity.Questions
import com.pelnerel.dvi.databinding.ActivityIssueReportBinding
import com.pelnerel.dvi.fragments.SignatureDialog
import com.pelnerel.dvi.fragments.inspection.InspectionIssueDialog
import com.pelnerel.dvi.models.LabelModel
import com.pelnerel.dvi.utils.AssessmentData
import com.pelnerel.dvi.utils.CommonFun
import com.pelnerel.dvi.utils.Constants
import com.pelnerel.dvi.utils.HelperUtils
import com.pelnerel.dvi.utils.ImagePickerUtils
import java.io.File
import java.util.Calendar
import java.util.Locale

class IssueReportActivity : AppCompatActivity() {
    /**
     * Built lazily with two empty arguments, so it is only created when a safety-issue question is
     * saved.
     */
    val safetyIssueDialog: InspectionIssueDialog by lazy { InspectionIssueDialog.newInstance("", "") }
    private var photoURI: Uri? = null
    /**
     * Uri strings of photos added on this screen, in the same order as the tail of
     * imagesFilePathsList; onCreate relies on that order to pair them with their paths after
     * recreation.
     */
    private var imagesList : ArrayList<String> = ArrayList()
    /**
     * Every attachment path on screen: the event's existing ones first, as loaded by setSaveData,
     * then those added here. This list is handed to the event on save.
     */
    private var imagesFilePathsList : ArrayList<String> = ArrayList()
    /**
     * One LabelModel per label name, in the order of `labels`; the same list is given to
     * CommentAdapter and read by the save button.
     */
    var labelsList : ArrayList<LabelModel> = ArrayList()

    /**
     * Comma-separated label names from the intent; an empty value yields a single "Comment" label
     * in getLabelList.
     */
    var labels = ""
    /**
     * Stays true unless setSaveData finds an event with an id; onBackPressed reads it.
     */
    var newEvent: Boolean = true

    lateinit var mBinding: ActivityIssueReportBinding
    var mContext: Activity? = null
    lateinit var mQuestion: Questions

    companion object {
        private const val COMMENTS = "COMMENT"
        private const val imagesListKey = "IMAGES"
        private const val imagesPathListKey = "IMAGES_PATHS"
        private const val photoUriKey = "PHOTO_URI"
        /**
         * Lives in the companion object, so it is shared by every instance and overwritten by each
         * onCreate.
         */
        var questionId: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityIssueReportBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        if (!CommonFun.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_back)
        mBinding.rcvComment.layoutManager = LinearLayoutManager(this)
        mContext = this

        mBinding.questionTitle.text = intent.extras?.getString("questionTitle")
        // A missing "questionId" key gives 0, but an intent with no extras at all throws here.
        questionId = intent.extras?.getInt("questionId")!!
        // The question must exist in the Room database, or the !! throws.
        mQuestion = DbManager.getRoomDbInstance(this)?.questionsDao()?.getQuestionById(questionId)!!
        labels = intent.extras?.getString("labels") ?: ""
        labelsList.clear()
        // Must run after mQuestion and labels are set, since it reads both, and before saved
        // photos are restored, so that they are appended after the event's attachments.
        setSaveData()

        // imagesList holds the photos added since the event was saved, and their paths are the
        // last entries of the saved path list, after the event's attachments that setSaveData has
        // just shown. They are added back after those, each with its own path.
        val savedImages = savedInstanceState?.getStringArrayList(imagesListKey)
        if (savedImages != null) {
            val paths = savedInstanceState.getStringArrayList(imagesPathListKey)!!
            // For example, 5 saved paths and 2 saved images give stored = 3, so the images take
            // paths[3] and paths[4].
            val stored = paths.size - savedImages.size
            for (i in savedImages.indices) {
                addNewImage(savedImages[i].toUri(), paths[stored + i])
            }
        }
        // The camera may still be writing to this Uri when the screen is recreated.
        photoURI = savedInstanceState?.getParcelable(photoUriKey)

        mBinding.saveIssueButton.setOnClickListener {
            // Saving is refused unless at least one label has a non-empty value.
            if (isValid()) {
                var comments = ""
                // Labels are serialised as "Label:value" joined by ";", with no trailing ";" after
                // the last one, and getCommentList reverses this. For example, labels "Tyre,Brake"
                // with values "worn" and "ok" give "Tyre:worn;Brake:ok". A "Comment" label
                // contributes only its raw value, with no prefix.
                labelsList.forEachIndexed { index, labelModel ->
                    if (labelModel.label.equals("Comment", true)) {
                        comments += labelModel.value
                        if (index != labelsList.size - 1) comments += ";"
                    } else {
                        if (index == labelsList.size -1 ) {
                            comments += "${labelModel.label}:${labelModel.value}"
                        } else {
                            comments += "${labelModel.label}:${labelModel.value};"
                        }
                    }
                }

                if (mQuestion != null && mQuestion.id!! > 0) {
                        // The event is looked up by question_id; if no event exists for it, the
                        // safe calls turn the whole update into a no-op.
                        val event = AssessmentData.allSessionEvents[mQuestion.question_id]
                        event?.unsatisfactory = true
                        event?.isUnSatisfactory = true
                        event?.isSatisfactory = false
                        event?.attachments = imagesFilePathsList
                        // Timestamp as day, abbreviated month name and year, then 24-hour time, in
                        // the default locale.
                        event?.time = CommonFun.dateFormatter("dd/MMM/yyyy HH:mm:ss",Calendar.getInstance().time)
                        event?.comments = comments
                }

                // Only an explicit true keeps the screen open for the dialog; false or null closes
                // it straight away.
                if (mQuestion.safety_issue == true) {
                    safetyIssueDialog.show(supportFragmentManager.beginTransaction(), "SafetyIssue")
                } else {
                    finish()
                }
            }
        }

        mBinding.addImageBtn.setOnClickListener {

            // The attachment dialog opens only when checkCameraPermission returns true; otherwise
            // the tap does nothing here.
            if (ImagePickerUtils.checkCameraPermission(mContext!!)) {
                showAttachmentDialog()
            }
        }

    }

    private fun isValid(): Boolean {
        // Blank values count as empty only when they have zero length; a value of spaces passes.
        val filteredCommentList = labelsList.filter { it.value.isNotEmpty() }
        if (filteredCommentList.isEmpty()) {
            CommonFun.showMessage(this,"Please enter the comment",true)
            return false
        }
        return true
    }

    private fun setSaveData() {
        val event = AssessmentData.allSessionEvents[mQuestion.question_id]
        // An empty comment string yields a list with one empty entry.
        val commentList = getCommentList(event?.comments?:"")
        val commentLabelList = getLabelList(labels)
        if (event?.comments?.isNotEmpty() == true) {
            // The stored comment string is indexed by label position, so it must hold at least one
            // entry per label in `labels`, in the same order as when it was saved. A single label
            // takes the whole string, any ";" typed in its value included.
            commentLabelList.forEachIndexed { index, labelModel ->
                labelModel.value = (if (commentLabelList.size == 1) event.comments.orEmpty() else commentList[index]).removePrefix("${labelModel.label}:")
                labelsList.add(labelModel)
            }
        } else {
            // With no saved comments, every label starts with an empty value.
            labelsList.addAll(commentLabelList)
        }

        // A new adapter is attached on each call, built over labelsList.
        val commentAdapter = CommentAdapter(this, labelsList)
        mBinding.rcvComment.adapter = commentAdapter
        imagesFilePathsList.clear()
        // An event that has an id is treated as already stored, so leaving does not flag it as
        // cancelled.
        if (event?.id != null) {
            newEvent = false
            // With no in-memory attachment paths, they are read from the attachments table by
            // event id. A null or empty attachmentId, or "0", keeps the local file_path; any other
            // id becomes a remote URL. A null file_path in those cases throws.
            if (event.attachments.isNullOrEmpty()) {
                DbManager.getDbInstance()!!.attachmentsDao().getAttachmentsByEventId(event.id!!)
                    .forEach { attachment ->
                        if (attachment.attachmentId.isNullOrEmpty()){
                            imagesFilePathsList.add(attachment.file_path!!)
                        } else if (!attachment.attachmentId!!.equals("0",true)){
                            // Uploaded attachment: build its S3 URL from the bucket and company folder
                            imagesFilePathsList.add(HelperUtils.s3Url(this.getString(R.string.attachmentsUploadBucket))+this.getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE).getString("USER_COMPANY", "")!!.uppercase(Locale.ROOT).trim()+File.separator+"InspectionAttachmentsFolder"+ File.separator +attachment.attachmentId)
                        } else {
                            imagesFilePathsList.add(attachment.file_path!!)
                        }

                    }
            } else {
                // In-memory paths take precedence, and the database is not read.
                imagesFilePathsList.addAll(event!!.attachments!!)
            }
            setImages()
        } else {
            // An event without an id, or no event at all, shows only in-memory paths, and the
            // strip is drawn only when there are some.
            if (!event?.attachments.isNullOrEmpty()) {
                imagesFilePathsList.addAll(event?.attachments!!)
                setImages()
            }
        }
    }

    /**
     * Splits on "," without trimming. "Tyre,Brake" gives two labels, "Tyre, Brake" gives "Tyre"
     * and " Brake", and "" gives one "Comment" label; every value starts empty.
     */
    private fun getLabelList(type: String): ArrayList<LabelModel> {
        val labelArrayList: ArrayList<LabelModel> = ArrayList()
        when {
            type.isEmpty() -> {
                labelArrayList.add(LabelModel("Comment",""))
            }
            type.contains(",") -> {
                val labelList = type.split(",")
                labelList.forEach {
                    labelArrayList.add(LabelModel(it,""))
                }
            }
            else -> {
                labelArrayList.add(LabelModel(type,""))
            }
        }
        return labelArrayList
    }

    private fun showAttachmentDialog() {
        val items = arrayOf<CharSequence>("Take Photo", "Select from Gallery", "Cancel")
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle("Add Attachment")
        // Items are matched by their text, so renaming an entry in `items` also means changing the
        // matching comparison.
        builder.setItems(items) { dialog, item ->
            if (items[item] == "Take Photo") {
                // The Uri is kept because the camera result carries no data; onActivityResult
                // reads it back.
                photoURI = ImagePickerUtils.dispatchTakePictureIntent(this)

            } else if (items[item] == "Select from Gallery") {

                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                intent.type = "image/*"
                // The gallery result arrives in onActivityResult under requestGallery.
                startActivityForResult(intent, ImagePickerUtils.requestGallery)

            } else if (items[item] == "Cancel") {
                dialog.dismiss()
            }
        }
        builder.show()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not RESULT_OK are ignored, and photoURI is left as it was.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                Constants.REQUEST_SIGN -> {
                    // Signature bytes are handed to SignatureDialog.save; a missing "signature"
                    // extra throws.
                    SignatureDialog.save(data?.getByteArrayExtra("signature")!!)
                }
                ImagePickerUtils.REQUEST_IMAGE_CAPTURE -> {
                    // Relies on photoURI set when the camera was launched, or restored in onCreate
                    // after recreation; it is cleared once the photo is added.
                    addNewImage(photoURI, CommonFun.getFilePathFromContentUri(this, photoURI!!)!!)
                    photoURI = null
                }
                ImagePickerUtils.requestGallery -> {
                    val selectedImage = data?.data
                    Log.d("", "URI =$selectedImage")
                    // The picked content Uri is resolved to a file path; a null Uri or a null path
                    // throws.
                    val filepath = CommonFun.getFilePathFromContentUri(this, data?.data!!)
                    Log.d("FilePath", ">>$filepath")
                    addNewImage(data.data, filepath!!)
                    photoURI = null
                }

            }
        }
    }

    private fun setImages() {
        // Rebuilds the whole thumbnail strip from imagesFilePathsList.
        mBinding.imagesHorizView.removeAllViews()
        for (path in imagesFilePathsList) {
            val imageView = ImageView(this)
            // Thumbnails are 130dp square on tablets and 80dp on phones, converted to pixels.
            var paramSize = 130f
            if (!CommonFun.isTablet(this)){
                paramSize = 80f
            }
            val param = LinearLayout.LayoutParams(HelperUtils.dipToPixels(this, paramSize).toInt(),
                HelperUtils.dipToPixels(this, paramSize).toInt())
            if (imagesFilePathsList.size > 1) {
                // leftMargin is in pixels, and once the list holds more than one path it applies
                // to every thumbnail, the first included.
                param.leftMargin = 10
            }
            imageView.layoutParams = param
            mBinding.imagesHorizView.addView(imageView)
            imageView.tag = path
            imageView.setOnClickListener {
                ImagePickerUtils.previewDialog(path, this,
                    mBinding.imagesHorizView) {
                    // Removes the path that previewDialog passes back to the callback.
                    imagesFilePathsList.remove(it)
                }
                println(imageView.tag)
            }
            if (path.contains("https://")){
                Glide.with(this)
                    .load(path)
                    .placeholder(R.drawable.ic_image_default)
                    .into(imageView)
            } else {
                Glide.with(this)
                    .load(File(path))
                    .placeholder(R.drawable.ic_image_default)
                    .into(imageView)
            }
        }
    }

    /**
     * Appends one new photo to both lists and adds a thumbnail for it without redrawing the strip.
     * Unlike setImages, it shows the image straight from the Uri through setImageURI.
     */
    private fun addNewImage(imageUri: Uri?, filePath: String) {
        imagesList.add(imageUri.toString())
        imagesFilePathsList.add(filePath)
        val imageView = ImageView(this)
        var paramSize = 130f
        if (!CommonFun.isTablet(this)){
            paramSize = 80f
        }
        val param = LinearLayout.LayoutParams(HelperUtils.dipToPixels(this, paramSize).toInt(),
            HelperUtils.dipToPixels(this, paramSize).toInt())
        // Checked after the append, so the first photo added to an empty list gets no margin and
        // each later one does.
        if (imagesFilePathsList.size > 1) {
            param.leftMargin = 10
        }
        imageView.layoutParams = param
        mBinding.imagesHorizView.addView(imageView)
        imageView.tag = filePath
        imageView.setOnClickListener {
            // Preview, and so removal, is offered only when the Uri is non-null; removal drops the
            // entry from both lists so they stay paired.
            if (imageUri != null) {
                ImagePickerUtils.previewDialog(filePath, this,
                    mBinding.imagesHorizView) {
                    imagesFilePathsList.remove(filePath)
                    imagesList.remove(imageUri.toString())
                }

            }
            println(imageView.tag)
        }
        imageView.setImageURI(imageUri)

    }

    override fun onSaveInstanceState(outState: Bundle) {
        var comments = ""
        // With a single label, its value alone is saved under COMMENTS.
        if (labelsList.size == 1) {
            comments = labelsList[0].value
        } else {
            labelsList.forEachIndexed { index, labelModel ->
                if (index == labelsList.size-1) {
                    "" + labelModel.value
                } else {
                    labelModel.value
                }
            }
        }
        outState.putStringArrayList(imagesListKey, imagesList)
        outState.putStringArrayList(imagesPathListKey, imagesFilePathsList)
        // The pending camera Uri is saved so that a capture finishing after recreation can still
        // be added.
        outState.putParcelable(photoUriKey, photoURI)
        outState.putString(COMMENTS, comments)
        super.onSaveInstanceState(outState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow goes through onBackPressed, so it sets the same cancellation
        // flag.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun getCommentList(comments: String): ArrayList<String> {
        val commentList: ArrayList<String> = ArrayList()
        // Splits on ";" and strips each piece's label prefix. "Tyre:worn;Brake:ok" gives ["worn",
        // "ok"], which setSaveData assigns to labels by position.
        if (comments.contains(";")) {
            val labelList = comments.split(";")
            labelList.forEach {
                if(it.contains(":")) {
                    // Keeps the text after the first ":", any later ":" included. "Tyre:worn"
                    // gives "worn", "Time:10:30" gives "10:30", and a piece with no ":" is kept
                    // whole.
                    commentList.add(it.substringAfter(":"))
                } else {
                    commentList.add(it)
                }
            }
        } else {
            // A string with no ";" stays a single entry; setSaveData drops a "Label:" prefix.
            commentList.add(comments)
        }
        return commentList
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Only a new event is flagged as cancelled in InspectionActivity when the user leaves
        // without saving.
        if (newEvent){
            InspectionActivity.eventCancelled = true
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the portrait lock for phones after any configuration change this activity
        // handles itself.
        if (!CommonFun.isTablet(this)) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
}
