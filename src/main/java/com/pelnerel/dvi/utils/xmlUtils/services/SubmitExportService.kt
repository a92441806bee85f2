/*
 * Takes submit requests through onStartCommand or the binder, broadcasts a SUBMITING status and
 * runs a SubmitAssessment task. The task writes the assessment to a temporary XML file, zips it on
 * a worker thread and hands the zip to an AWSUploader. BEFORE_UPLOAD holds an assessment while its
 * files are prepared, and UPLOADER_MAP holds its uploader once the zip exists. mServiceStopService
 * stops the service only when both maps are empty. Failures go through serviceUploadingException,
 * which sends a PENDING_SUBMISSION broadcast with an error text. A connectivity receiver probes a
 * socket and resumes idle uploaders, retrying on a five-minute timer while a network is reported
 * but unreachable.
 */
package com.pelnerel.dvi.utils.xmlUtils.services

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Binder
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.util.Log
import android.util.Pair
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.pelnerel.dvi.InspectionActivity
import com.pelnerel.dvi.R
import com.pelnerel.dvi.database.DbManager
import com.pelnerel.dvi.database.entity.InspectionForm
import com.pelnerel.dvi.utils.AssessmentData
import com.pelnerel.dvi.utils.CommonFun
import com.pelnerel.dvi.utils.NotificationUtil
import com.pelnerel.dvi.utils.xmlUtils.AWSUploader
import com.pelnerel.dvi.utils.xmlUtils.XMLCreator

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Bound foreground service that exports submitted assessments to XML, zips them and hands them to an uploader.
 */

class SubmitExportService : Service() {

    /**
     * The "dvi-prefs" store, read for vehicle_name, User_Id and USER_COMPANY; several methods
     * dereference it with !!, so they rely on onCreate or startUploading having set it.
     */
    private var mPreferences: SharedPreferences? = null
    /**
     * Every status broadcast reads the assessmentId and status extras last put here, so each
     * sender puts both extras immediately before calling sendBroadcast.
     */
    private var mSubmitStatusIntent: Intent? = null
    /**
     * Assigned on each onStartCommand and lazily in startUploading; the task callbacks and
     * resetAllAssessments use it with !!, so one of those must have run first.
     */
    private var mNotificationManager: NotificationManager? = null
    /**
     * Cleared by removeInternetCheck and by a successful connectivity check; nothing in this class
     * sets it to true.
     */
    var isExecuteAlreadyPendingTask = false

    /**
     * App-specific external Downloads directory, under which both the temporary XML and the zip go
     * in DVI/ZIP/. It can be null when external storage is unavailable; doInBackground's !! then
     * throws, and the outer catch records the failure in mException.
     */
    var storageDir: File? = null

    /**
     * Created in onCreate on the main thread, so every post and postDelayed in this class runs its
     * work on the main looper.
     */
    var mMainThreadHandler: Handler? = null
    var mIntentNetworkFilter: IntentFilter? = null
    var mResumeFilter: IntentFilter? = null

    /**
     * this map stores assessments that are being prepared, before they are handed to an uploader;
     * it is written from the export's background thread, so it is synchronized
     */
    var BEFORE_UPLOAD: MutableMap<Int, AssessmentData?>? = Collections.synchronizedMap(HashMap())
    /**
     * this map use to store task which are in  uploaded pending
     */
    var UPLOADER_MAP = HashMap<Int?, AWSUploader?>()

    /**
     * Sets up the shared state later calls depend on: the reused status intent, preferences,
     * storage directory, main-thread handler and the receiver registrations that onDestroy undoes.
     */
    override fun onCreate() {
        super.onCreate()
        // This single intent is reused for every status broadcast; putExtra overwrites keys, so an
        // "error" goes only on a copy of it (serviceUploadingException), never on the intent itself.
        mSubmitStatusIntent = Intent(ACTION_SUBMIT_ASSESSMENT_STATUS_CHANGE)
        // The same preferences name is passed again to XMLCreator in doInBackground, so both reads
        // see one store.
        mPreferences = getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE)

        storageDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        // The no-argument Handler binds to the current thread's looper, which is the main thread
        // in onCreate.
        mMainThreadHandler = Handler()
        attachInternetConnectivityReciever()
        // Each time the service is created, the close_option flag is reset to false before any
        // submission runs.
        val editor = mPreferences!!.edit()
        editor.putBoolean("close_option", false)
        editor.apply()
    }

    /**
     * receives calls either from new calls or  pending calls
     * @param intent
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // Re-fetched on every start; startUploading repeats the null check because bound clients
        // may call it without a start command.
        mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Tell the user we started.

        startNotifyForegroundService()
        startUploading(intent)
        // The base implementation ignores the flags argument and returns a sticky start mode, so
        // after a restart the intent can be null and startUploading only logs "Intent value is
        // null".
        return super.onStartCommand(intent, 1, startId)
    }

    /**
     * Only an intent with a positive assessmentId starts an export, and only when mode equals
     * SUBMIT_ASSESSMENT. A missing id (default -1) is ignored silently, and 0 or a negative id is
     * only logged.
     */
    fun startUploading(intent: Intent?) {
        if (mNotificationManager == null) {
            mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        if (mPreferences == null) {
            mPreferences = getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE)
        }
        if (intent != null) {
            // className is used only in the log line below.
            val className = intent.getStringExtra(KEY_CLASS_NAME)

            // Reading -1 here means the extra is absent, so nothing happens and nothing is logged.
            if (intent.getIntExtra("assessmentId", -1) != -1) {
                if (intent.getIntExtra("assessmentId", -1) > 0) {
                    // This refers to the AssessmentData object itself rather than building one
                    // from the extras. Every submission therefore works on that shared instance
                    // and its id, and the intent's id acts only as the gate above.
                    val assessment = AssessmentData
                    val mode = intent.getIntExtra("mode", -1)

                    // The extra must be present and hold a SubmitType; a null value fails this
                    // non-null cast before the try block below is reached.
                    val user_selection: SubmitType = intent.getSerializableExtra("user_selection") as SubmitType
                    // When true, the caller's progress UI is dismissed just before XML writing
                    // starts; when false, it is dismissed in doInBackground's finally block.
                    val isEarlyProgressShown = intent.getBooleanExtra(KEY_PROGRESS_DISMISS_EARLY, false)

                    Log.e("submissionType", "$className ---  $user_selection" + "submitTypeInt>" + user_selection.submitType)

                    try {
                        // SUBMITING is broadcast before the task starts, so listeners see the
                        // change even while the task waits in the AsyncTask queue.
                        assessment.status = AssessmentData.AssessmentStatus.SUBMITING.toString()
                        if (mSubmitStatusIntent != null) {
                            mSubmitStatusIntent!!.putExtra("assessmentId", assessment.id)
                        }
                        if (mSubmitStatusIntent != null) {
                            mSubmitStatusIntent!!.putExtra("status", assessment.status)
                        }
                        sendBroadcast(mSubmitStatusIntent)

                        // Any other mode still gets the SUBMITING broadcast, but no task is run
                        // for it.
                        if (mode == SUBMIT_ASSESSMENT) {
                            // AsyncTask.execute uses the serial executor, so several submissions
                            // export one after another, not in parallel.
                            SubmitAssessment(assessment, user_selection, isEarlyProgressShown).execute()
                        }
                    } catch (e: Exception) {
                        // A failure while broadcasting or creating the task reverts the status to
                        // PENDING_SUBMISSION and sends the error text.
                        serviceUploadingException(assessment, e)
                    }

                } else {
                    Log.e("SubmitExportService-78", "AssessmentId=0")
                }
            }

        } else {
            Log.e("Intent Error", "Intent value is null")
        }

    }

    /**
     * Registers mBroadcastReceiver for network changes and for KEY_RESUME; onReceive tells the two
     * apart by action.
     */
    private fun attachInternetConnectivityReciever() {
        // Register for notifications
        mIntentNetworkFilter = IntentFilter()
        // Before Lollipop, Wi-Fi state actions are added as well as the connectivity action.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            @Suppress("DEPRECATION")
            mIntentNetworkFilter!!.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            @Suppress("DEPRECATION")
            mIntentNetworkFilter!!.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        }
        // Still delivered to receivers registered at run time on every API level.
        @Suppress("DEPRECATION")
        mIntentNetworkFilter!!.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(mBroadcastReceiver, mIntentNetworkFilter)

        mResumeFilter = IntentFilter()
        mResumeFilter!!.addAction(KEY_RESUME)
        // Both filters go to this one receiver; onDestroy unregisters it, so the two must stay
        // paired.
        registerReceiver(mBroadcastReceiver, mResumeFilter)
    }

    /**
     * Bound clients get the ServiceBinder and through it call methods such as startUploading,
     * removeTaskFromMap and stopServiceFinally directly.
     */
    override fun onBind(intent: Intent): IBinder? {
        return mServiceBinder
    }

    override fun onUnbind(intent: Intent): Boolean {
        return super.onUnbind(intent)
    }

    var mServiceBinder: ServiceBinder = ServiceBinder()

    /**
     * Sends an implicit ACTION_DISABLE_PROGRESS broadcast carrying no extras. Error paths in
     * doInBackground can send it as well as the finally block, so listeners may receive it more
     * than once per export.
     */
    private fun disableProgressBar() {
        val disableIntent = Intent()
        disableIntent.action = SubmitExportService.ACTION_DISABLE_PROGRESS
        sendBroadcast(disableIntent)
    }

    /**
     * Writes each file as a top-level entry named by File.name into
     * DVI/ZIP/<yyyyMMdd>_<vehicle_name>_<form name>_Assessment.zip and returns that File even when
     * writing failed. Callers judge success by exists(). For example, vehicle "T7" and form
     * "Daily" give "<yyyyMMdd>_T7_Daily_Assessment.zip".
     */
    fun assessmentZippedExecution(files: List<File>, assessment: AssessmentData): File {

        // The form lookup runs on the calling thread; onPostExecute calls this method from a plain
        // worker Thread.
        val mDataBase = DbManager.getDbInstance()
        val mFormDao = mDataBase?.formDao()
        var mForm: InspectionForm? = null
        if (mDataBase != null && mFormDao != null) {
            mForm = mFormDao.getFormById(assessment.formId)
        }
        // Output file
        var zipFileOutput: FileOutputStream? = null
        // Uses the default locale. Two exports on the same day for the same vehicle and form
        // produce the same name, so the later zip replaces the earlier one.
        val dateTimeFormatter = SimpleDateFormat("yyyyMMdd")
        val curDate = Date()
        // If no form is found, mForm?.name yields null and the file name contains the text "null".
        // A missing vehicle_name leaves an empty segment between the underscores.
        val zipFileName = dateTimeFormatter.format(curDate) + '_' + mPreferences?.getString("vehicle_name", "") + '_' + mForm?.name + "_" + "Assessment.zip"
        val zipDir = File(storageDir, "DVI/ZIP/")
        if (!zipDir.isDirectory) {
            zipDir.mkdirs()
        }

        val dest = File(zipDir, zipFileName)
        // Publishes the chosen file name to a static field of InspectionActivity before the zip is
        // written.
        InspectionActivity.zipAssessmentFile = zipFileName
        try {
            // createNewFile returns false when the file already exists; the FileOutputStream
            // opened next truncates it either way.
            dest.createNewFile()
            zipFileOutput = FileOutputStream(dest)

            // Create a ZipOutputStream
            val out = ZipOutputStream(BufferedOutputStream(zipFileOutput))

            // Create a buffer for reading the files
            val data = ByteArray(4096)

            // iterate through the array of files, adding each to the zip file
            for (inFile in files) {
                val fi = FileInputStream(inFile)
                // Associate a file input stream for the current file
                val entry = ZipEntry(inFile.name)

                // Add ZIP entry to output stream.
                println("Zipping the file: " + inFile.name)
                // putNextEntry throws ZipException for a repeated entry name, and the catch below
                // swallows it. The only caller passes a single file.
                out.putNextEntry(entry)

                // Transfer bytes from the current file to the ZIP file
                var count: Int
                // Copies the file in 4096-byte chunks; read returns -1 at end of file, which ends
                // the entry.
                while (true) {
                    count = fi.read(data)
                    if (count == -1) {
                        break
                    }
                    out.write(data, 0, count)
                }
                // Complete the entry
                out.flush()
                fi.close()

            }

            // Complete the ZIP file
            out.close()
            println("Done... Zipped the files...")
        } catch (e: Exception) {
            // Errors are only printed, so the returned file may be empty or a partial archive.
            println(e.message)
        } finally {
            try {
                // Closes the raw stream when an exception skipped out.close(); after a normal
                // close, this second close has no effect.
                zipFileOutput?.close()
            } catch (e: Exception) {
            }
        }
        return dest
    }

    /**
     * Each start command rebuilds this notification and passes it to startForeground under the
     * fixed FOREGROUND_SERVICE_ID, so the earlier one is replaced, not duplicated.
     */
    fun startNotifyForegroundService() {

        val contentTitle = "Assessment Uploader Service"

        val builder = NotificationUtil.makeNotification(contentTitle, "Uploader Service Start", "", applicationContext, mNotificationManager, NotificationCompat.PRIORITY_MAX)
        builder.setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
        builder.setOngoing(false)
        // This overrides whatever priority makeNotification gave the builder, including the
        // PRIORITY_MAX passed to it.
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)

        val notification = builder.build()
        startForeground(FOREGROUND_SERVICE_ID, notification)

    }


    /**
     * Unregistering once removes both filter registrations because they share the receiver.
     * resetAllAssessments then reports idle uploads as failed.
     */
    override fun onDestroy() {
        Log.e("onDestroy", "submitExport")
        unregisterReceiver(mBroadcastReceiver)
        resetAllAssessments()
        super.onDestroy()
    }

    /**
     * Only uploaders not currently in progress get their notification cancelled and a
     * PENDING_SUBMISSION error broadcast. In-progress uploaders are left alone, and the map itself
     * is not cleared.
     */
    fun resetAllAssessments() {
        val iterator: MutableIterator<MutableMap.MutableEntry<Int?, AWSUploader?>> = UPLOADER_MAP.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()


            if (!entry.value!!.isInProgress) {
                val mAwsUploader = entry.value
                mNotificationManager!!.cancel(mAwsUploader!!.notificationAssessmentID)
                serviceUploadingException(mAwsUploader.assessment, Exception("An error occurred please check your network settings."))
            }
        }
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        Log.e("onTaskRemoved", "submitExport")
        super.onTaskRemoved(rootIntent)
    }

    /**
     * Limits the five-minute rechecks while a network is reported but the probe fails. With maxTRY
     * 3, tryCount goes 0→1→2→3, and the third failure schedules nothing more.
     */
    var maxTRY = 3

    /**
     * Reset to 0 when the probe succeeds or when no network is reported at all. The receiver does
     * not reset it, so after three failures a new network event runs one check but schedules no
     * retry.
     */
    var tryCount = 0

    private val mBroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            // For KEY_RESUME, waits 1500 ms and then restarts the uploader keyed by the
            // "AssessmentID" extra. A missing extra reads as 0, and restartJOB is skipped when no
            // uploader has that key.
            if (intent.action == KEY_RESUME && mMainThreadHandler != null) {
                mMainThreadHandler!!.postDelayed({
                    val assessmentID = intent.getIntExtra("AssessmentID", 0)
                    if (!UPLOADER_MAP.isNullOrEmpty()) {
                        val mAWSUploader = UPLOADER_MAP[assessmentID]
                        mAWSUploader?.restartJOB()
                    }

                }, 1500L)
            } else if (intent.action != KEY_RESUME && mMainThreadHandler != null) {
                // A network change drops any queued recheck and checks the connection now;
                // runInternetCommand resumes stalled uploads once it really works.
                removeInternetCheck()
                // Posts the shared Runnable rather than a new one, so removeInternetCheck can
                // later cancel it by identity.
                mMainThreadHandler!!.post(mCheckInternetIsWorking!!)
            }
        }
    }

    /**
     * Opens a TCP connection with a 1500 ms timeout and reports true only if it connects. Called
     * from an AsyncTask's doInBackground; any exception, including one from running on the main
     * thread, reports false.
     */
    fun isInternetAccessible(): Boolean {
        return try {
            val sock = Socket()
            // The probe host and port can be overridden through the dvi.probe.host and
            // dvi.probe.port system properties; otherwise the defaults here apply.
            val socketAddress = InetSocketAddress(System.getProperty("dvi.probe.host", "8.8.8.8"), Integer.getInteger("dvi.probe.port", 53))

            sock.connect(socketAddress, 1500)
            sock.close()

            true
        } catch (e: Exception) {
            false
        }

    }

    /**
     * Trims and upper-cases USER_COMPANY with the default locale, so " north depot " becomes
     * "NORTH DEPOT". A missing value gives an empty string.
     */
    fun getClientName(): String {
        return mPreferences!!.getString("USER_COMPANY", "")!!.uppercase(Locale.getDefault()).trim()
    }
    /**
     * An inner class, so each task holds the service instance and uses its maps, handler,
     * notification manager and broadcast intent directly.
     */
    @SuppressLint("StaticFieldLeak")
    inner class SubmitAssessment(assessmentData: AssessmentData, var user_selection: SubmitType, var isEarlyProgressShown: Boolean) : AsyncTask<Void, Void, Pair<Boolean, String>>() {
        /**
         * Path of the temporary XML file; set in doInBackground and read by the worker thread that
         * onPostExecute starts.
         */
        var mAssessmentFile: File? = null
        var assessment: AssessmentData = assessmentData

        // Notification Related variables
        var mNotification // Notification
                : Notification? = null
        var mNotificationBuilder: NotificationCompat.Builder? = null
        var contentView: RemoteViews? = null

        /**
         * Created in onPreExecute and null if that failed. Error paths call failUploading on it
         * only when it exists.
         */
        var mAwsUploader: AWSUploader? = null
        /**
         * Parallel to fieldValues: index i of one pairs with index i of the other, so names and
         * values are added in matching order.
         */
        var fieldNames: ArrayList<String> = ArrayList()
        var fieldValues: ArrayList<String> = ArrayList()
        /**
         * The single failure flag for the task. onPostExecute chooses the error or the
         * zip-and-upload path from this field, not from the returned Pair.
         */
        var mException: Exception? = null
        var mDateTimeFormatter: SimpleDateFormat? = null
        var mDateTimeFormatter2: SimpleDateFormat? = null
        var filename: String = ""
        /**
         * Returned from doInBackground unchanged; nothing in the task assigns it.
         */
        var mResult: Pair<Boolean, String>? = null


        /**
         * Runs on the main thread before doInBackground. It builds the progress notification and
         * the AWSUploader that shares it. If notify or the uploader constructor throws, the
         * failure is broadcast and stored, and the uploader stays null.
         */
        override fun onPreExecute() {
            super.onPreExecute()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                // On Android O and later, creating a channel whose id already exists does not
                // duplicate it, so repeating this for each task is harmless.
                val mChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance)
                mNotificationManager!!.createNotificationChannel(mChannel)
            }

            // Produces the fallback start_date_time in 12-hour form with an AM/PM marker in the US
            // locale, matching the "MM/dd/yyyy hh:mm:ss aa" pattern.
            mDateTimeFormatter = SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa", Locale.US)
            mDateTimeFormatter2 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)

            contentView =  RemoteViews(packageName, R.layout.assessment_submit_notification)
            contentView!!.setImageViewResource(R.id.image, android.R.drawable.stat_sys_upload)
            contentView!!.setViewVisibility(R.id.text, View.INVISIBLE)
            contentView!!.setViewVisibility(R.id.progress, View.VISIBLE)
            // Max 0 with indeterminate true shows a spinning bar with no percentage.
            contentView!!.setProgressBar(R.id.progress, 0, 0, true)

            mNotificationBuilder = NotificationCompat.Builder(this@SubmitExportService)
                    .setContent(contentView)
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setWhen(System.currentTimeMillis())
                    .setTicker("Submitting assessment...")
                    .setSmallIcon(android.R.drawable.stat_sys_upload)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationBuilder!!.setChannelId(CHANNEL_ID)
            }
            // Built once; later steps change its content view text and re-notify under
            // assessment.id, which replaces this notification instead of adding new ones.
            mNotification = mNotificationBuilder!!.build()
            try {
                // The notification id equals assessment.id, which onPostExecute uses to cancel it.
                mNotificationManager!!.notify(assessment.id, mNotification)

                // The uploader gets the shared status intent, view, builder and manager, so its
                // later updates change this same notification and broadcast on the same intent.
                mAwsUploader = AWSUploader(this@SubmitExportService, mSubmitStatusIntent!!,
                        contentView!!, mNotificationManager!!, mNotificationBuilder!!, assessment)
            } catch (e: Exception) {
                serviceUploadingException(assessment, e)
                mException = e
            }
        }


        /**
         * Runs on a worker thread. It collects header fields, marks the assessment in
         * BEFORE_UPLOAD and writes the XML file. Three nested catch levels each record mException,
         * and the two outer ones also hide progress and fail the uploader.
         */
        @SuppressLint("Recycle")
        override fun doInBackground(vararg params: Void): Pair<Boolean, String>? {
            try {

                mNotification!!.contentView.setTextViewText(R.id.title, "Validating assessment...")
                mNotification!!.contentView.setTextViewText(R.id.text, "Assessment is validating the values that contains.")

                mNotificationManager!!.notify(assessment.id, mNotification)
                this.fieldNames.add("start_date_time")
                val startDate = assessment.startDate
                // A null or empty startDate falls back to the current time in the first
                // formatter's pattern.
                if (startDate != null && startDate.isNotEmpty()) {
                    this.fieldValues.add(startDate)
                } else {
                    this.fieldValues.add(mDateTimeFormatter!!.format(Date()))
                }
                this.fieldNames.add("logger_id")
                this.fieldValues.add(XMLCreator.getLoggerId(this@SubmitExportService).toString())
                this.fieldNames.add("assessor_id")
                val userId = mPreferences?.getString("User_Id", "")
                // assessor_id's value is added only when a User_Id string is returned; getString
                // with a "" default gives null only when mPreferences is null.
                if (userId != null) {
                    this.fieldValues.add(userId)
                }

                this.fieldNames.add("assessment_form_id")
                this.fieldValues.add(assessment.formId.toString())

                val nameArray: Array<String?> = arrayOfNulls(this.fieldNames.size)
                this.fieldNames.toArray(nameArray)

                val valueArray: Array<String?> = arrayOfNulls(this.fieldValues.size)
                this.fieldValues.toArray(valueArray)

                try {
                    // keep the assessment listed as pending while its files are prepared
                    BEFORE_UPLOAD!!.put(assessment.id, assessment)
                    mNotification!!.contentView.setTextViewText(R.id.title, "Auto-populating assessment fields...")
                    mNotification!!.contentView.setTextViewText(R.id.text, "Populating the assessment fields after validating the values.")
                    mNotificationManager!!.notify(assessment.id, mNotification)

                    try {
                        // Resets the bar to indeterminate and re-posts before file work starts.
                        contentView!!.setProgressBar(R.id.progress, 0, 0, true)
                        mNotificationManager!!.notify(assessment.id, mNotification)

                        val date = Date()
                        Log.e("date========", "" + SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date))

                        // time suffix for the temporary export file name
                        var time = ""
                        val calendar = Calendar.getInstance()
                        val second = calendar.get(Calendar.SECOND)
                        val minute = calendar.get(Calendar.MINUTE)
                        val hour = calendar.get(Calendar.HOUR_OF_DAY)
                        // Pads the time for the file name. Hour 9, minute 5, second 7 takes the
                        // third branch and gives "9_05_07". Hour 9, minute 15, second 30 gives
                        // "09_15_30". The hour is padded only in the branch where minute and
                        // second both have two digits.
                        if (minute < 10 && second > 9) {
                            time = "${hour}_0${minute}_$second"
                        } else if (minute > 9 && second < 10) {
                            time = "${hour}_${minute}_0$second"
                        } else if (minute < 10 && second < 10) {
                            time = "${hour}_0${minute}_0$second"
                        } else if (hour < 10 && minute > 9 && second > 9) {
                            time = "0${hour}_${minute}_$second"
                        } else {
                            time = "${hour}_${minute}_$second"
                        }
                        // Joins CommonFun's dd_MM_yyyy date text, "-(TEMP_EXPORT)" and the time
                        // suffix, for example "<date>-(TEMP_EXPORT)9_05_07.xml". Two exports
                        // within the same second share a name.
                        this.filename = CommonFun.dateFormatter("dd_MM_yyyy", Date()) + "-(TEMP_EXPORT)" + time + ".xml"

                        val absolutePath = storageDir!!.absolutePath
                        val zipDir = File(absolutePath, "DVI/ZIP/")
                        if (!zipDir.isDirectory) {
                            zipDir.mkdirs()
                        }
                        // Kept in the same DVI/ZIP directory as the zip built from it.
                        mAssessmentFile = File(zipDir, filename)
                        mAssessmentFile!!.createNewFile()

                        mNotification!!.contentView.setTextViewText(R.id.title, "Preparing files for uploading...")
                        mNotification!!.contentView.setTextViewText(R.id.text, "Creating XML file for uploading assessment.")
                        mNotificationManager!!.notify(assessment.id, mNotification)

                        var stream: FileOutputStream? = null
                        try {
                            if (isEarlyProgressShown) {
                                disableProgressBar()
                            }
                            // Opened with append false, so an existing file of the same name is
                            // truncated.
                            stream = FileOutputStream(mAssessmentFile, false)
                            XMLCreator.exportAssessmentToXmlStream(applicationContext,
                                    applicationContext.getSharedPreferences("dvi-prefs", Context.MODE_PRIVATE),
                                    user_selection, stream, assessment, false)
                            stream.flush()
                        } catch (e: Exception) {
                            Log.e("Error", e.message.toString())
                            // The message is compared ignoring case. For "Assessment Null", the
                            // failure is broadcast right here and mException stays unset, so
                            // onPostExecute still goes on to its file checks.
                            if (!e.message.equals("Assessment Null", true)) {
                                mException = Exception("An error occurred generating XML file. " + e.message)
                            } else {
                                try {
                                    serviceUploadingException(assessment, Exception("Forms cannot be submitted without an assessment"))
                                } catch (e1: Exception) {
                                    mException = e1
                                    println(e.message)
                                }
                            }
                        } finally {
                            try {
                                // A close failure is recorded even when the XML was written, which
                                // sends onPostExecute down the error path.
                                stream?.close()
                            } catch (e: Exception) {
                                mException = e
                            }
                        }
                    } catch (e: Exception) {
                        println(e.message)
                        disableProgressBar()
                        if (mAwsUploader != null) {
                            mAwsUploader!!.failUploading()
                        }
                        mException = Exception("An error occured while autopopulating details. " + e.message)
                    }
                } catch (e: Exception) {
                    println(e.message)
                    mException = e
                    disableProgressBar()
                    if (mAwsUploader != null) {
                        mAwsUploader!!.failUploading()
                    }
                }

            } catch (exception: Exception) {
                println(exception.message)
                mException = exception
                disableProgressBar()
                if (mAwsUploader != null) {
                    mAwsUploader!!.failUploading()
                }
            }finally {
                // Without early dismissal, progress is hidden here on every outcome; with it, the
                // earlier call already did so.
                if (!isEarlyProgressShown) {
                    disableProgressBar()
                }
            }
         return mResult

        }




        /**
         * Runs on the main thread. On failure it drops the assessment from BEFORE_UPLOAD, cancels
         * its notification and broadcasts the error. Otherwise it zips on a new Thread after 400
         * ms and returns to the main thread to register and start the uploader.
         */
        override fun onPostExecute(result: Pair<Boolean, String>?) {
            super.onPostExecute(result)
            if (mException != null) {

                BEFORE_UPLOAD!!.remove(assessment.id)
                mNotificationManager!!.cancel(assessment.id)
                Log.e("exception file creation", mException?.message.toString())
                serviceUploadingException(assessment, mException!!)
            } else {
                try {
                    mMainThreadHandler!!.postDelayed({
                        Thread {
                            // An empty file counts as missing, so a failed write that left zero
                            // bytes ends with "File not found exception.".
                            if (mAssessmentFile != null && mAssessmentFile!!.exists() && mAssessmentFile!!.length() != 0L) {
                                val fileList: MutableList<File> = ArrayList()
                                if (mAssessmentFile != null && mAssessmentFile!!.exists()) {
                                    fileList.add(mAssessmentFile!!)
                                }
                                mNotification!!.contentView.setTextViewText(R.id.title, "Zipping Assessments")
                                mNotification!!.contentView.setTextViewText(R.id.text, "Creating zipped file of the assessment xml file.")
                                mNotificationManager!!.notify(assessment.id, mNotification)

                                // Zipping, including its database lookup, runs on this plain
                                // worker thread rather than the main thread.
                                val zippedAssessment = assessmentZippedExecution(fileList, assessment)
                                // Map changes and upload start run on the main thread. That is
                                // also where the receiver, runInternetCommand and
                                // mServiceStopService touch the unsynchronized UPLOADER_MAP.
                                mMainThreadHandler!!.post {
                                    // Removal from BEFORE_UPLOAD and insertion into UPLOADER_MAP
                                    // happen in one main-thread step, so mServiceStopService, also
                                    // run on the main thread, never sees both maps empty between
                                    // them.
                                    BEFORE_UPLOAD!!.remove(assessment.id)
                                    // The uploader is registered before the existence check, so it
                                    // stays in UPLOADER_MAP in both branches until
                                    // removeTaskFromMap is called.
                                    UPLOADER_MAP.put(assessment.id, mAwsUploader)
                                    if (zippedAssessment.exists()) {
                                        mNotification!!.contentView.setTextViewText(R.id.title, "Uploading Assessments")
                                        mNotification!!.contentView.setTextViewText(R.id.text, "Uploading the Assessment to server start.")
                                        mNotificationManager!!.notify(assessment.id, mNotification)

                                        // The zip job is started before the XML upload is
                                        // triggered on the same uploader.
                                        mAwsUploader?.startUploadingJob(zippedAssessment)
                                        mAwsUploader?.startXmlUploading()

                                        // AWS_UPLOADING is broadcast only after the uploader has
                                        // been started.
                                        assessment.status = AssessmentData.AssessmentStatus.AWS_UPLOADING.toString()
                                        if (mSubmitStatusIntent != null) {
                                            mSubmitStatusIntent!!.putExtra("assessmentId", assessment.id)
                                        }
                                        if (mSubmitStatusIntent != null) {
                                            mSubmitStatusIntent!!.putExtra("status", assessment.status)
                                        }
                                        sendBroadcast(mSubmitStatusIntent)
                                    } else {
                                        mNotificationManager!!.cancel(assessment.id)
                                        serviceUploadingException(assessment, Exception("File not found please upload it again."))
                                    }
                                }
                            } else {
                                // This branch runs on the worker thread; BEFORE_UPLOAD is a
                                // synchronized map, so removing from it here does not race the
                                // main thread.
                                BEFORE_UPLOAD!!.remove(assessment.id)
                                mNotificationManager!!.cancel(assessment.id)
                                serviceUploadingException(assessment, Exception("File not found exception."))
                            }
                        }.start()
                    }, 400L)
                } catch (e: Exception) {
                    // Catches only a failure to schedule the work; exceptions thrown inside the
                    // worker thread do not reach this block.
                    println(e.message)
                    BEFORE_UPLOAD!!.remove(assessment.id)
                    mNotificationManager!!.cancel(assessment.id)
                    serviceUploadingException(assessment, e)
                }
            }
        }

    }

    /**
     * Sets the status to PENDING_SUBMISSION and broadcasts it with an "error" extra. mException is
     * nullable in the signature but is dereferenced with !!, so callers pass a non-null exception.
     */
    fun serviceUploadingException(mAssessment: AssessmentData, mException: Exception?) {

        mAssessment.status = AssessmentData.AssessmentStatus.PENDING_SUBMISSION.toString()
        if (mSubmitStatusIntent != null) {
            mSubmitStatusIntent!!.putExtra("assessmentId", mAssessment.id)
        }
        if (mSubmitStatusIntent != null) {
            mSubmitStatusIntent!!.putExtra("status", mAssessment.status)
        }
        // The copy constructor duplicates the shared intent's extras, so "error" never stays on
        // mSubmitStatusIntent for later status broadcasts.
        sendBroadcast(Intent(mSubmitStatusIntent).putExtra("error", mException!!.message))

    }

    /**
     * Cancels any queued recheck, including a pending five-minute retry, without touching
     * tryCount.
     */
    fun removeInternetCheck() {
        if (mCheckInternetIsWorking != null && mMainThreadHandler != null) {
            mMainThreadHandler!!.removeCallbacks(mCheckInternetIsWorking!!)
        }
        isExecuteAlreadyPendingTask = false
    }

   /**
    * One Runnable instance shared by post, postDelayed and removeCallbacks, since removal matches
    * callbacks by identity.
    */
   var mCheckInternetIsWorking: Runnable? = Runnable { runInternetCommand() }

    /**
     * Does nothing while no uploader is registered. Otherwise it probes off the main thread and
     * acts in onPostExecute: on success it resumes idle uploaders; with a network reported it
     * retries later; with none it fails idle uploaders.
     */
    fun runInternetCommand() {
        if (UPLOADER_MAP != null && UPLOADER_MAP!!.size > 0) {
            object : AsyncTask<Void?, Void?, Boolean>() {
                override fun doInBackground(vararg voids: Void?): Boolean {
                    return isInternetAccessible()
                }

                override fun onPostExecute(isAccessible: Boolean?) {
                    super.onPostExecute(isAccessible)
                    if (isAccessible != null && isAccessible) {
                        tryCount = 0
                        for ((_, value) in UPLOADER_MAP!!) {
                            // Uploaders already in progress are skipped; only idle ones are told
                            // connectivity has returned.
                            if (!value!!.isInProgress) {
                                value?.gettingConnectivityAgain()
                            }
                        }
                        isExecuteAlreadyPendingTask = false
                        removeInternetCheck()
                    } else {
                        // Reached when the probe failed; a reported network means the link exists
                        // but does not reach the probe host.
                        if (CommonFun.isInternetConnected(applicationContext)) {
                            if (maxTRY > tryCount) {
                                Log.e("Execution After 5 min", "After")
                                // 5 * 60000 = 300000 ms, so each of the up to maxTRY rechecks
                                // waits five minutes.
                                tryCount++
                                mMainThreadHandler!!.postDelayed(mCheckInternetIsWorking!!, 5 * 60000.toLong())
                            }

                        } else {
                            // With no network at all, the retry counter starts over and every idle
                            // uploader is failed with the network-error string.
                            tryCount = 0
                            //fail all uploading tasks
                            for ((_, value) in UPLOADER_MAP!!) {
                                if (!value!!.isInProgress) {
                                    value.lowBandWidthFailure(value.mNotificationAssessmentBuilder,
                                            value.notificationAssessmentID, getString(R.string.str_network_error))
                                }
                            }
                        }
                    }


                }
            }.execute()
        }

    }

    /**
     * Removing the last uploader here, with BEFORE_UPLOAD also empty, is what lets
     * mServiceStopService stop the service.
     */
    fun removeTaskFromMap(assessmentId: Int?) {
        if (assessmentId != null) {
            UPLOADER_MAP!!.remove(assessmentId)
        }
    }

    /**
     * Stops the service only when no export is being prepared and no uploader is registered;
     * otherwise it returns without scheduling another check.
     */
    var mServiceStopService: Runnable = Runnable {
        if ((UPLOADER_MAP == null || UPLOADER_MAP!!.isEmpty()) && (BEFORE_UPLOAD == null || BEFORE_UPLOAD!!.isEmpty())) {
            Log.e("Logging", "SubmitExportService has stooped")
            // Passing true also removes the foreground notification.
            stopForeground(true)
            stopSelf()
        }
    }



    /**
     * Removing before posting collapses repeated calls into one pending stop check on the main
     * thread.
     */
    fun stopServiceFinally() {
        mMainThreadHandler!!.removeCallbacks(mServiceStopService)
        mMainThreadHandler!!.post(mServiceStopService)
    }

    /**
     * Passed as a Serializable intent extra and on to XMLCreator; submitType holds the integer
     * code 0, 1 or 2 for each choice.
     */
    enum class SubmitType(var submitType: Int) {
        SubmitForApproval(0),
        SubmitForReview(1),
        DirectSubmit(2)
    }

    /**
     * Returns the running instance so bound clients can call its public methods in the same
     * process.
     */
    inner class ServiceBinder : Binder() {
        fun getService(): SubmitExportService? {
            return this@SubmitExportService
        }
    }
    companion object {

        /**
         * Return type of state of application currently SubmitExport service running or not
         * @param mActivity
         * @return true if running else false
         */
        fun isSubmitServiceRunning(mActivity: Activity): Boolean {
            // On newer Android versions getRunningServices lists only the caller's own services,
            // which is enough for this self-check.
            val manager: ActivityManager = mActivity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (service: ActivityManager.RunningServiceInfo in manager.getRunningServices(Integer.MAX_VALUE)) {
                // Matches on the fully qualified class name of this service.
                if (SubmitExportService::class.java.getName().equals(service.service.getClassName())) {
                    return true
                }
            }
            return false
        }

        /**
         * The only mode value for which startUploading runs a SubmitAssessment task.
         */
        val SUBMIT_ASSESSMENT = 0x00
        /**
         * Action of every status broadcast; receivers read assessmentId, status and, on failures,
         * error.
         */
        val ACTION_SUBMIT_ASSESSMENT_STATUS_CHANGE = "ASSESSMENT_SUBMIT_STATUS_CHANGE"
        var ACTION_DISABLE_PROGRESS = "ACTION_DISABLE_PROGRESS"
        private val FOREGROUND_SERVICE_ID = 10921
        var KEY_PROGRESS_DISMISS_EARLY = "KEY_PROGRESS_DISMISS_EARLY"
        /**
         * Action handled by the receiver to restart an upload; it reads the id from an
         * "AssessmentID" extra, spelled differently from the "assessmentId" extra used elsewhere.
         */
        var KEY_RESUME = "KEY_RESUME"
        var KEY_CLASS_NAME = "KEY_CLASS_NAME"

        /**
         * Channel for the per-assessment progress notifications, created in each task's
         * onPreExecute on Android O and later.
         */
        private const val CHANNEL_ID = "com.pelnerel.dvi.utils.xmlUtils.services.SubmitExportService"
        private const val CHANNEL_NAME = "Export_Channel"
    }
}
