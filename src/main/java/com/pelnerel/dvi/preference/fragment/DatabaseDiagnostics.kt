/*
 * A dialog preference whose positive button backs up, restores, vacuums or deletes the app's
 * database, choosing the action from its own key. onClick passes that key, plus the answer about
 * attachment files when deleting, as the string parameters of a DatabaseTask. The task shows a
 * spinner and works off the main thread. It returns any exception instead of throwing it, and
 * onPostExecute shows that exception's message, or "Done", in a toast.
 */
package com.pelnerel.dvi.preference.fragment

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.AsyncTask
import android.os.Environment
import android.preference.DialogPreference
import android.util.AttributeSet
import android.widget.Toast
import com.pelnerel.dvi.DVIApplication
import com.pelnerel.dvi.R
import com.pelnerel.dvi.database.DbManager
import com.pelnerel.dvi.utils.Constants
import java.io.File

class DatabaseDiagnostics(private val mContext: Context, attrs: AttributeSet?) : DialogPreference(mContext, attrs) {

    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            val key = key
            // A missing or empty key returns here, before super.onClick is reached.
            if (key == null || key.isEmpty()) return
            if (key == DELETE_DB_KEY) {
                // The outer dialog's super.onClick runs at once, and the task starts only after
                // the user answers this second, non-cancelable question. Either answer goes to the
                // task as params[1], "true" or "false".
                AlertDialog.Builder(mContext).setCancelable(false)
                    .setTitle("Delete Inspection Attachment Files?")
                    .setMessage("Would you like to delete any inspection attachment files associated with the database?")
                    .setPositiveButton("Yes") { dialog, which ->
                        DatabaseTask().execute(
                            key,
                            true.toString()
                        )
                    }
                    .setNegativeButton("No") {  dialog, which ->
                        DatabaseTask().execute(
                            key,
                            false.toString()
                        )
                    }.show()
            } else {
                // Other keys pass only params[0], so the task may read params[1] only for delete.
                DatabaseTask().execute(key)
            }
        }
        super.onClick(dialog, which)
    }

    /**
     * An inner class, so the dialogs, the toast and the database path all use the preference's
     * mContext.
     */
    inner class DatabaseTask : AsyncTask<String, Void, Exception?>() {
        /**
         * The dialog and the toast are built when the task is constructed, on the thread that
         * calls execute.
         */
        private val mProgressDialog: ProgressDialog = ProgressDialog(mContext)
        private val toast: Toast = Toast.makeText(mContext, "Done", Toast.LENGTH_LONG)
        override fun onPreExecute() {
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            mProgressDialog.setMessage(mContext.getText(R.string.please_wait))
            mProgressDialog.setCancelable(false)
            mProgressDialog.setCanceledOnTouchOutside(false)
            mProgressDialog.show()
        }

        /**
         * A null result is read as success and shows "Done". Otherwise the exception message is
         * shown.
         */
        protected override fun onPostExecute(result: Exception?) {
            mProgressDialog.dismiss()
            if (result == null) {
                toast.show()
            } else {
                toast.setText(result.message)
                toast.show()
            }
            super.onPostExecute(result)
        }

        override fun doInBackground(vararg params: String): Exception? {
            return try {
                val database = mContext.getDatabasePath(Constants.dbName)
                // The backup sits beside the app's other files, in Downloads/DVI/.
                val downloads = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                val backup = File(downloads, "DVI/" + Constants.dbName)
                // VACUUM runs on the open Room connection and rewrites the file in place, so this
                // branch closes nothing.
                if (params[0] == DEFRAG_DB_KEY) {
                    DbManager.getRoomDbInstance(mContext)!!.openHelper.writableDatabase.execSQL("VACUUM")
                } else {
                    // Closing every connection first writes all rows into the file and frees it;
                    // the next getRoomDbInstance opens the database again.
                    DbManager.getDbInstance()?.close()
                    DbManager.setDbInstance(null)
                    (mContext.applicationContext as DVIApplication).db.close()
                    // A key that matches none of these branches still closes the connections and
                    // reports "Done".
                    when (params[0]) {
                        // copyTo overwrites the target and creates the missing DVI/ folder. A
                        // restore with no backup file throws NoSuchFileException, which comes back
                        // as the result.
                        BACKUP_DB_KEY -> database.copyTo(backup, true)
                        RESTORE_DB_KEY -> backup.copyTo(database, true)
                        DELETE_DB_KEY -> {
                            mContext.deleteDatabase(Constants.dbName)
                            if (params[1].toBoolean()) {
                                // deleteRecursively only returns false when it cannot remove
                                // everything; that value is ignored, so a partial deletion still
                                // reports "Done".
                                File(downloads, Constants.ATTACHMENTS_PATH).deleteRecursively()
                            }
                        }
                    }
                }
                // null is the success signal that onPostExecute checks.
                null
            } catch (e: Exception) {
                e
            }
        }
    }

    /**
     * These strings are compared with the preference's key to choose the action.
     */
    companion object {
        const val TAG = "DBDiagnosticsPref"
        const val BACKUP_DB_KEY = "backup_database"
        const val RESTORE_DB_KEY = "restore_database"
        const val DEFRAG_DB_KEY = "defragment_database"
        const val DELETE_DB_KEY = "delete_database"
    }
}
