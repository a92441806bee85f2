/*
 * Landscape screen where the user draws a signature on a TouchPaintView and returns it as PNG
 * bytes. onCreate can preload an image passed as the "value" byte-array extra. The options menu
 * then cancels, clears the canvas, or saves. Saving puts the PNG bytes and the caller's "tag" int
 * into the result intent, plus a file path when the bytes can be written to a file, then finishes
 * with RESULT_OK.
 */
package com.pelnerel.dvi

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.pelnerel.dvi.utils.CommonFun
import com.pelnerel.dvi.utils.ImagePickerUtils
import com.pelnerel.dvi.utils.TouchPaintView
import java.io.ByteArrayOutputStream

class SignatureActivity : AppCompatActivity() {

    var mPaintView: TouchPaintView? = null
    var bitmap: Bitmap? = null
    var image: ByteArray? = null
    var bs: ByteArrayOutputStream? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        setContentView(R.layout.activity_signature)
        bs = ByteArrayOutputStream()
        mPaintView = findViewById(R.id.paintViewInkInput)
        // If the bytes are not a decodable image, decodeByteArray returns null, and that null is
        // assigned to the paint view as is.
        if (intent.getByteArrayExtra("value") != null) {
            image = intent.getByteArrayExtra("value")
            val options = BitmapFactory.Options()
            val image = this.image!!
            bitmap = BitmapFactory.decodeByteArray(
                image,
                0,
                image.size,
                options
            )
            mPaintView?.image = bitmap
            val thread = Thread(Runnable {
                bitmap?.compress(Bitmap.CompressFormat.PNG, 50, bs)
            })
            thread.start()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(
            R.menu.input_menu,
            menu
        )
        // Cancel and Save always show in the action bar with their titles; Clear always shows but
        // without the text flag.
        val itemCancel = menu.findItem(R.id.itemCancel)
        itemCancel
            .setShowAsActionFlags(
                MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_WITH_TEXT
            )
        val itemSave = menu.findItem(R.id.itemSave)
        itemSave.setShowAsActionFlags(
            MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem
                .SHOW_AS_ACTION_WITH_TEXT
        )
        val itemClear = menu.findItem(R.id.itemClear)
        itemClear.setShowAsActionFlags(
            MenuItem.SHOW_AS_ACTION_ALWAYS
        )
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.itemCancel -> {
                setResult(RESULT_CANCELED)
                finish()
            }
            R.id.itemClear -> {
                mPaintView?.clear()
            }
            R.id.itemSave -> {
                val refIntent = Intent()
                val bs = ByteArrayOutputStream()
                // If getBitmap returns null, the user sees "Please add signature" and the screen
                // stays open.
                mPaintView?.getBitmap()?.let {
                    mPaintView?.getBitmap()?.compress(Bitmap.CompressFormat.PNG, 100, bs)
                    // The tag from the launching intent is returned unchanged, or -1 if the key is
                    // missing; the launching intent must carry extras or this throws.
                    refIntent.putExtra("tag", intent.extras!!.getInt("tag", -1))
                    refIntent.putExtra("signature", bs.toByteArray())
                    try {
                        val mOutImage = ImagePickerUtils.createImageFile(this)
                        val bytes = bs.toByteArray()
                        mOutImage.writeBytes(bytes)
                        refIntent.putExtra(
                            "signatureFilePath",
                            mOutImage.absolutePath
                        )
                    } catch (se: Exception) {
                        System.out.println(se.message)
                    }
                    setResult(
                        RESULT_OK,
                        refIntent
                    )
                    finish()
                } ?: CommonFun.showMessage(this, "Please add signature")
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Cancel, Clear and Save all report the item as handled.
        return true
    }

}
