/*
 * Takes photo attachments and manages their thumbnails: it checks and requests camera and storage
 * permissions, starts the camera writing into a new JPEG under the app's external Downloads
 * folder, and opens preview dialogs whose delete button removes a thumbnail from a LinearLayout
 * and reports its Uri string. A caller is expected to check permission first, then call
 * dispatchTakePictureIntent and keep the returned Uri, since the camera result only arrives later
 * through onActivityResult with REQUEST_IMAGE_CAPTURE. Removal finds a thumbnail only when its
 * tag's string equals the Uri string given to the preview dialog. The object keeps no state
 * besides its request codes.
 */
package com.pelnerel.dvi.utils

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.pelnerel.dvi.IssueFixActivity
import com.pelnerel.dvi.R

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ImagePickerUtils {

    /**
     * Request codes handed to startActivityForResult and requestPermissions; they differ so
     * results can be told apart in onActivityResult and onRequestPermissionsResult.
     */
    const val REQUEST_IMAGE_CAPTURE = 111
    const val requestGallery = 1002
    const val permissionCamera = 1001


    /**
     * Removes the first ImageView child whose tag, turned to a string, equals uriString; other
     * child types are skipped, a null tag compares as "null", and the result is true whether or
     * not a view was found.
     */
    fun removeItem(uriString: String, layout: LinearLayout): Boolean {

        for (k in 0 until layout.childCount) {
            val child = layout.getChildAt(k)

            if (child is ImageView) {
                if (child.tag.toString() == uriString) {
                    layout.removeViewAt(k)
                    // The range was fixed from the starting childCount, so going on after a
                    // removal would reach an index past the shortened child list.
                    break
                }
            }
        }
        return true
    }

    /**
     * Returns true only when CAMERA and READ_EXTERNAL_STORAGE are both granted; otherwise it asks
     * for the permissions and returns false, so the caller must wait for
     * onRequestPermissionsResult with permissionCamera and try again.
     */
    fun checkCameraPermission(mContext: Activity): Boolean {
        return if ((ContextCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED ) &&
            (ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED)
        ) {
            checkPermission(mContext)
            false
        } else if (ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            checkPermission(mContext)
            false
        } else if (ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            checkPermission(mContext)
            false
        } else true
    }

    fun checkPermission(mContext: Activity) {
        // Below API 23 permissions are granted at install, so nothing is requested; below API 29
        // write storage is asked for as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ) {
                mContext.requestPermissions(
                    arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    permissionCamera
                )
            } else {
                mContext.requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE), permissionCamera)
            }
        }
    }

    /**
     * Starts the camera writing into a new file. The camera gets a FileProvider content Uri, while
     * the caller gets a file Uri for the same file, or null when no camera was started.
     */
    fun dispatchTakePictureIntent(mActivity: Activity): Uri? {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Create the File where the photo should go
        var photoFile: File? = null ;
        if (takePictureIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            try
            {
                photoFile = createImageFile(mActivity);
            }
            catch (ex: IOException)
            {
                photoFile = createImageFile(mActivity);
            }
            // Continue only if the File was successfully created
            if (photoFile != null)
            {
                // The authority string must match a FileProvider declared by the app, and the file
                // must lie under a path that provider exposes, or getUriForFile throws
                // IllegalArgumentException.
                val photoURI = FileProvider.getUriForFile(
                    mActivity,
                    "com.pelnerel.dvi.fileProvider",
                    photoFile
                );
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                mActivity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
        return  photoFile?.let { Uri.fromFile(it) };
    }


    fun createImageFile(mActivity: Activity): File {
        // Create an image file name
                val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US ).format(Date())
                val imageFileName: String = "JPEG_" + timeStamp + "_"
                val folderName = "DVI/Attachments/"
                // getExternalFilesDir gives null when shared storage is not available, and the !!
                // then throws NullPointerException.
                val path =  mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.absolutePath
                val attachmentsDir= File(path,folderName)

                if (!attachmentsDir.isDirectory()) {

                    // create the attachments folder
                    attachmentsDir.mkdirs()
                }
                // createTempFile inserts generated digits between prefix and suffix, so two
                // captures in the same second still get distinct names of the form
                // JPEG_<time>_<digits>.jpg.
                val photoFile= File.createTempFile(
                    imageFileName,  // prefix
                    ".jpg",  // suffix
                    attachmentsDir // directory
                )
                return photoFile
    }

// showing dialog on image preview click
    fun previewDialog(
        uri: Uri,
        mActivity: Activity,
        horizontalScrollView: LinearLayout,
        unit: (String) -> Unit
    ) {
        val adb = Dialog(mActivity)

        adb.setTitle("Attachment Preview")

        adb.setContentView(R.layout.attach_preview)

        val previewImage = adb.findViewById<ImageView>(R.id.previewImage)

        val yesBtn =  adb.findViewById<Button>(R.id.deleteButton)

        val cancelBtn =   adb.findViewById<Button>(R.id.cancelButton)


        previewImage.setImageURI(uri)


        yesBtn.setOnClickListener {
           // Only a thumbnail whose tag string equals uri.toString() is removed; the callback
           // below is called even if none matched.
           removeItem(uri.toString(),horizontalScrollView)
            // After removing the thumbnail, the deleted Uri is reported to the caller.
            unit(uri.toString())

            adb.dismiss()
        }

        cancelBtn.setOnClickListener {
            adb.dismiss()
        }

        adb.show()
    }

    //showing dialog on image preview loaded from a path
    fun previewDialog(
        uri: String,
        mActivity: Activity,
        horizontalScrollView: LinearLayout,
        unit: (String) -> Unit
    ) {
        val adb = Dialog(mActivity)

        adb.setTitle("Attachment Preview")

        adb.setContentView(R.layout.attach_preview)

        val previewImage = adb.findViewById<ImageView>(R.id.previewImage)

        val yesBtn =  adb.findViewById<Button>(R.id.deleteButton)

        val cancelBtn =   adb.findViewById<Button>(R.id.cancelButton)

        //hide delete button in case of issueFixActivity
        if (mActivity is IssueFixActivity ){
            yesBtn.visibility = View.GONE
        }


        // Glide loads the path or URL string asynchronously and shows the placeholder until the
        // image arrives.
        Glide.with(mActivity)
            .load( uri)
            .placeholder(R.drawable.ic_image_default)
            .centerCrop()
            .into(previewImage)


            yesBtn.setOnClickListener {
                // Here the string is used as given, so the thumbnail's tag must equal that exact
                // string.
                removeItem(uri,horizontalScrollView)
                unit(uri)

                adb.dismiss()
            }

            cancelBtn.setOnClickListener {
                adb.dismiss()
            }

        adb.show()


    }


}
