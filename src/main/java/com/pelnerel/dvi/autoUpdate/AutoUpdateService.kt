/*
 * Runs a foreground Android service that brings the locally stored inspection forms and then the
 * vehicle master data up to date with the server, showing each stage in one notification.
 * onStartCommand posts the notification, broadcasts a start action and, when online, launches
 * CheckForFormUpdates to fetch the server form list. formResponseHandler compares that list with
 * the Room form table, deletes forms that are dropped or replaced, and hands the rest to
 * InstallFormUpdatesTask, which leads to VehicleUpdatesTask and finally notifyServiceStop. The
 * steps pass data through shared service fields (formsList, formOperations, formSize, mContext and
 * the notification builder), so CheckForFormUpdates must be constructed before the later tasks and
 * onStartCommand must run before any notification code.
 */
package com.pelnerel.dvi.autoUpdate

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Handler
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelnerel.dvi.R
import com.pelnerel.dvi.database.DbManager
import com.pelnerel.dvi.models.FormsListModel
import com.pelnerel.dvi.models.MasterDataModel
import com.pelnerel.dvi.utils.CommonFun
import com.pelnerel.dvi.utils.HelperUtils
import com.pelnerel.dvi.utils.NotificationUtil

class AutoUpdateService : Service() {

    private val notificationTitle = "Auto Update Service"
    lateinit var dbManager: DbManager
    /**
     * Set in onStartCommand; every notify call here dereferences it with !!, so nothing may post
     * before that method runs.
     */
    private var notificationManager: NotificationManager? = null
    /**
     * Created in startNotifyForegroundService and replaced with a fresh builder in
     * InstallFormUpdatesTask.onPreExecute; clear_notification and the final messages edit
     * whichever builder is current.
     */
    private var appUpdaterNotification: NotificationCompat.Builder? = null
    /**
     * Assigned only by CheckForFormUpdates' init block; InstallFormUpdatesTask and
     * VehicleUpdatesTask read it with !! when constructed, so they depend on that task having been
     * created first.
     */
    private var mContext: Context? = null
    private var formResponse: String? = null
    /**
     * Written first by the form list callback, then overwritten in formResponseHandler with the
     * count to download; InstallFormUpdatesTask compares its success count against this value.
     */
    private var formSize = 0
    /**
     * Parsed server form list; InstallFormUpdatesTask downloads the whole list when the local
     * table is empty.
     */
    val formsList = mutableListOf<FormsListModel>()
    /**
     * Queued per-form work built by formResponseHandler, each entry carrying "Active", "InActive"
     * or "NEW" in its active field.
     */
    val formOperations = mutableListOf<FormsListModel>()

    private var mPreferences: SharedPreferences? = null

    override fun onCreate() {
        super.onCreate()
        mPreferences = getSharedPreferences("dvi-prefs", MODE_PRIVATE)
        // The !! throws at creation if the Room instance cannot be obtained, so later code can use
        // dbManager without null checks.
        dbManager = DbManager.getRoomDbInstance(applicationContext)!!
    }

    // start the service in the foreground with the update notification
    fun startNotifyForegroundService() {
        // The builder is tied to COMMON_CHANNEL_ID; startForeground needs a notification straight
        // away, so it is built before any content is set.
        appUpdaterNotification = NotificationCompat.Builder(applicationContext, COMMON_CHANNEL_ID)
        appUpdaterNotification!!.priority = NotificationCompat.PRIORITY_HIGH
        appUpdaterNotification!!.setDefaults(NotificationCompat.DEFAULT_VIBRATE)
        appUpdaterNotification!!.setCategory(NotificationCompat.CATEGORY_PROGRESS)
        startForeground(AutoReciever.AUTO_UPDATE_NOTIFICATION, appUpdaterNotification?.build())

    }

    //called when startService()
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        startNotifyForegroundService()
        // Reset only in notifyServiceStop, which every path of the run ends in.
        isServiceRunning = true
        // Local broadcasts stay inside this app's process; listeners get this start action before
        // any network work begins.
        val updateIntent = Intent(AutoUpdateManager.ACTION_START_APP_UPDATE)
        LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent)
        if (CommonFun.isInternetConnected(this)) {
            // Runs on the parallel pool, while the later tasks use execute(), which queues them on
            // AsyncTask's default serial executor.
            CheckForFormUpdates(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else {
            // DEFAULT_ALL turns on sound, vibration and lights.
            appUpdaterNotification!!.setAutoCancel(false)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.icon_warning)
                .setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentTitle(notificationTitle)
                .setContentText("No internet connection, auto updates failed")
            // The warning reuses the foreground notification's id, so it replaces the foreground
            // notification instead of adding a second one.
            notificationManager!!.notify(AutoReciever.AUTO_UPDATE_NOTIFICATION, appUpdaterNotification!!.build())
            notifyServiceStop(false)
        }
        // If the process is killed, the system does not restart this service on its own; a new
        // start request is needed.
        return START_NOT_STICKY
    }


    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Entered only from CheckForFormUpdates.onPostExecute after a successful list fetch, and reads
     * the shared formResponse rather than its parameter.
     */
    fun formResponseHandler(exception: String?) {

        when {
            !formResponse.isNullOrEmpty() -> {
                formsList.clear()
                // TypeToken keeps the generic List<FormsListModel> type so Gson builds model
                // objects instead of plain maps.
                val type = object : TypeToken<List<FormsListModel>>() {}.type
                val forms: List<FormsListModel> = Gson().fromJson(formResponse, type)
                formsList.addAll(forms)

                val inspectionForm = dbManager.formDao().getAllForms()
                // With no local forms, the install task finds the table empty and downloads the
                // whole server list. formSize counts only its active forms, the ones requested.
                if (inspectionForm.isNullOrEmpty()) {
                    formSize = formsList.count(HelperUtils::isRequested)
                    InstallFormUpdatesTask().execute()
                } else {
                    formOperations.clear()
                    // Starts as every local id; each id matched below is removed, so what remains
                    // is the set of local forms the server no longer lists.
                    val existingIds = inspectionForm.map {
                        it.form_id
                    }.toMutableList()
                    for (i in formsList.indices) {
                        if (inspectionForm != null) {
                            for (j in inspectionForm.indices) {
                                when {
                                    // A match is tested before the last-index case, so NEW is
                                    // queued only when the last local entry also differs. Example:
                                    // local [A v1, B v2], server [A v2 "Y", C v1 "Y", B v2 "N"]
                                    // gives A → Active (2 > 1), C → NEW at j = 1, B → no change,
                                    // and existingIds ends empty.
                                    formsList[i].assessmentFormId == inspectionForm[j].form_id -> {
                                        existingIds.remove(inspectionForm[j].form_id)

                                        /** LOGIC FOR UPDATING */
                                        if (formsList[i].version > inspectionForm[j].version) {
                                            if (formsList[i].active == "Y") {
                                                formOperations.add(
                                                    FormsListModel(
                                                        formsList[i].assessmentFormId, 1.0f, "Active"
                                                    )
                                                )
                                            } else formOperations.add(
                                                FormsListModel(
                                                    formsList[i].assessmentFormId, 1.0f, "InActive"
                                                )
                                            )
                                            println("Needs Update >>" + formsList[i].assessmentFormId)
                                        } else {
                                            println("Same version >>" + formsList[i].assessmentFormId)
                                        }

                                        // Stops the scan after a match, so a later j cannot reach
                                        // the last-index branch and queue NEW for an id that is
                                        // already stored.
                                        break
                                    }
                                    j == inspectionForm.size - 1 -> {
                                        // Server forms not marked "Y" that are absent locally are
                                        // never queued, so they are not downloaded.
                                        if (formsList[i].active == "Y") {
                                            formOperations.add(
                                                FormsListModel(
                                                    formsList[i].assessmentFormId, 1.0f, "NEW"
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (!existingIds.isNullOrEmpty()) {
                        /** FORMS DELETION LOGIC */
                        // delete forms which are not in servers form list
                        for (formId in existingIds) {
                            dbManager.formDao()
                                .delete(formId)
                        }
                    }
                    if (!formOperations.isNullOrEmpty()) {
                        /** NEW FORMS INSTALL AND UPDATE LOGIC */
                        for (operation in formOperations) {
                            // Active and InActive both drop the stored copy here, before the
                            // install task runs, so that task's empty-table check sees the table
                            // after these deletions.
                            if (operation.active != "NEW") {
                                // delete older form version
                                dbManager.formDao()
                                    .delete(operation.assessmentFormId)
                            }
                        }
                        // Progress and completion in InstallFormUpdatesTask count against the
                        // queued operations that are downloaded; InActive ones are only deleted.
                        formSize = formOperations.count(HelperUtils::isRequested)
                        InstallFormUpdatesTask().execute()
                    } else {
                        Log.e("Forms", "No Forms updates")
                        clear_notification("No form updates available")
                        // With no form changes the vehicle update still runs, and it stops the
                        // service when it ends.
                        VehicleUpdatesTask().execute()
                    }
                }
            }
        }
    }

    /**
     * Fetches the server's form list and, on success, passes control to formResponseHandler on the
     * service.
     */
    inner class CheckForFormUpdates(applicationContext: Context) : AsyncTask<Void, Void, String?>() {
        var exceptionMsg: String? = null

        init {
            mContext = applicationContext
        }

        override fun onPreExecute() {
            // Sets the searching icon and text on the builder created in
            // startNotifyForegroundService and reposts it under the same id.
            appUpdaterNotification!!.setSmallIcon(R.drawable.ics_search).setContentTitle(notificationTitle)
                .setContentText(mContext!!.getString(R.string.formUpdates))
            notificationManager!!.notify(AutoReciever.AUTO_UPDATE_NOTIFICATION, appUpdaterNotification!!.build())
        }

        override fun doInBackground(vararg params: Void?): String? {
            // isSuccess!! throws if the callback passes null; on failure the third argument
            // carries the error text instead of form JSON.
            HelperUtils.getInspectionsFormsList(mContext!!) { isSuccess, formSize, formResponse ->
                if (isSuccess!!) {
                    exceptionMsg = null
                    // This server-reported count is only provisional; formResponseHandler replaces
                    // it before any download starts.
                    this@AutoUpdateService.formSize = formSize!!
                    this@AutoUpdateService.formResponse = formResponse
                    // onPostExecute is called from the callback and again by AsyncTask with the
                    // "Progress" marker returned below, which it ignores, as the reply may come
                    // first. A non-null value means failure and ends the run.
                    onPostExecute(exceptionMsg)
                } else {
                    exceptionMsg = formResponse
                    this@AutoUpdateService.formSize = 0
                    this@AutoUpdateService.formResponse = null
                    onPostExecute(exceptionMsg)
                }
            }
            return "Progress"
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            if (result == "Progress") return
            // Any failure message is shown as "No form updates available", not the text returned
            // by the request, and the run ends there.
            if (result != null) {
                Log.e(" Check Form updates ", "No form updates")
                clear_notification("No form updates available")
                notifyServiceStop(false)
            } else {
                formResponseHandler(exceptionMsg)
            }
        }
    }

    /**
     * Downloads either the full server list or the queued operations, updates a progress bar, and
     * starts VehicleUpdatesTask when the downloads end.
     */
    inner class InstallFormUpdatesTask : AsyncTask<Void, Int, String?>() {
        /**
         * Read once when the task is constructed, after formResponseHandler has set formSize; it
         * is the progress bar maximum and decides the zero-download return below.
         */
        private var maxFormUpdates: Int = formSize
        var exceptionMsg: String? = null
        var formsUpdatedCount = 0
        var formsFailedCount = 0
        val dbManager: DbManager? = DbManager.getRoomDbInstance(mContext!!)

        override fun onPreExecute() {
            // Replaces the shared builder, so the title, text and icon are set afresh from here on
            // for the rest of the run.
            appUpdaterNotification = NotificationUtil.makeUpdateNotification(
                notificationTitle,
                mContext!!.getString(R.string.downloadingforms) + " " + formsUpdatedCount + "/" + formSize,
                "",
                mContext,
                notificationManager
            )

            /** show progress updates in notification */
            appUpdaterNotification!!.setSmallIcon(R.drawable.download_icon)
                .setProgress(maxFormUpdates, formsUpdatedCount, false)
            notificationManager!!.notify(AutoReciever.AUTO_UPDATE_NOTIFICATION, appUpdaterNotification!!.build())

        }


        override fun doInBackground(vararg params: Void?): String? {

            val inspectionForm = dbManager?.formDao()?.getAllForms()
            // If every local form was removed by formResponseHandler's deletions, the table is
            // empty here and the full formsList is requested rather than formOperations. A null
            // result goes to the else branch.
            if (inspectionForm?.isEmpty() == true) {
                HelperUtils.getInspectionForm(mContext!!, formsList) { isSuccess, formResponse ->
                    if (isSuccess!!) {
                        exceptionMsg = null
                        // The post-increment publishes the old value: the first success sends 0
                        // while formsUpdatedCount becomes 1.
                        publishProgress(formsUpdatedCount++)
                        onPostExecute(exceptionMsg)

                    } else {
                        exceptionMsg = formResponse
                        onPostExecute(exceptionMsg)

                    }
                }
            } else {
                HelperUtils.getInspectionForm(mContext!!, formOperations) { isSuccess, formResponse ->
                    if (isSuccess!!) {
                        exceptionMsg = null
                        publishProgress(formsUpdatedCount++)
                        onPostExecute(exceptionMsg)

                    } else {
                        exceptionMsg = formResponse
                        onPostExecute(exceptionMsg)

                    }
                }
            }
            // "Progress" is a marker that onPostExecute ignores. Only the calls made from inside
            // the download callback act, not the call AsyncTask makes after this returns, unless
            // there is nothing to download (only inactive forms): then null ends the step as done.
            return if (maxFormUpdates == 0) null else "Progress"
        }


        override fun onProgressUpdate(vararg values: Int?) {
            // The bar uses the published value, which trails by one, while the text reads
            // formsUpdatedCount when this runs. After two of three successes the bar can stand at
            // 1 of 3 while the text reads "2/3".
            appUpdaterNotification!!.setProgress(maxFormUpdates, values[0]!!, false)
            appUpdaterNotification!!.setContentText(
                (mContext!!.getString(R.string.downloadingforms) + " " + formsUpdatedCount
                        + "/" + formSize)
            )
            notificationManager!!.notify(AutoReciever.AUTO_UPDATE_NOTIFICATION, appUpdaterNotification!!.build())
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)


            if (result.isNullOrEmpty()) {
                // Copied now because later callbacks keep raising formsUpdatedCount during the
                // 1500 ms delay; the check must use the count this success produced.
                val updatedCount = formsUpdatedCount
                Handler().postDelayed({
                    // Completion fires only on the callback that brings formsUpdatedCount up to
                    // formSize. With three forms to download, formSize is 3 and only the third
                    // success starts the vehicle step; a failure takes the else branch instead.
                    if (updatedCount == formSize) {
                        Log.e("Form updates ", "Forms updated")
                        clear_notification("Form Updated")
                        VehicleUpdatesTask().execute()
                    }
                }, 1500)

            } else {
                // Only the first failed download starts the vehicle step.
                if (!result.equals("Progress", ignoreCase = true) && ++formsFailedCount == 1) {
                    Handler().postDelayed({
                        Log.e("Form updates ", result)
                        clear_notification(result)
                        VehicleUpdatesTask().execute()
                    }, 1500)
                }
            }
        }
    }

    /**
     * Shows a final message, removes the progress bar and makes the notification dismissible on
     * tap. It does not stop the service, so each caller then starts the next step or calls
     * notifyServiceStop.
     */
    fun clear_notification(message: String?) {

        /** show the final message in the update notification */
        appUpdaterNotification!!.setContentText(message).setSmallIcon(android.R.drawable.stat_notify_sync)
            .setProgress(0, 0, false)
            .setOngoing(false)
            .setAutoCancel(true)
        notificationManager!!.notify(AutoReciever.AUTO_UPDATE_NOTIFICATION, appUpdaterNotification!!.build())
    }

    /** use if user not logged in*/
    fun userNotLoggedIn(msg: String) {
        // Same final state as formDownloadCompleted: the notification is left non-ongoing and
        // without auto-cancel, and the service is stopped.
        appUpdaterNotification!!.setSmallIcon(android.R.drawable.stat_notify_sync)
            .setContentTitle(notificationTitle)
            .setOngoing(false)
            .setContentText(msg)
            .setAutoCancel(false)

        notificationManager!!.notify(AutoReciever.AUTO_UPDATE_NOTIFICATION, appUpdaterNotification!!.build())
        notifyServiceStop(false)
    }

    /**
     * Called only after the vehicle data is saved, as the last step of a successful run.
     */
    fun formDownloadCompleted(msg: String) {
        appUpdaterNotification!!.setSmallIcon(android.R.drawable.stat_notify_sync)
            .setContentTitle(notificationTitle)
            .setOngoing(false)
            .setContentText(msg)
            .setAutoCancel(false)

        notificationManager!!.notify(AutoReciever.AUTO_UPDATE_NOTIFICATION, appUpdaterNotification!!.build())
        notifyServiceStop(false)
    }

    /**
     * Every caller in this service passes false, so stopForeground keeps the last message visible
     * after the service ends.
     */
    fun notifyServiceStop(removeNotification: Boolean) {

        /** after service completion it sends the update completed broadcast */
        isServiceRunning = false
        // Listeners of the start broadcast sent in onStartCommand receive this completion action
        // in the same local process.
        val updateIntent = Intent(AutoUpdateManager.ACTION_APP_UPDATE_COMPLETED)
        LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent)

        /** leave the foreground state and destroy service*/
        stopForeground(removeNotification)
        stopSelf()
    }

    /**
     * Fetches vehicle master data, saves it through CommonFun, and ends the service run whether
     * the fetch and save succeed or fail.
     */
    inner class VehicleUpdatesTask : AsyncTask<Void, Int, String?>() {
        var exceptionMsg: String? = null
        private var formsUpdatedCount = 0
        val dbManager: DbManager? = DbManager.getRoomDbInstance(mContext!!)
        var vehicleResponseString = ""

        override fun onPreExecute() {
            appUpdaterNotification!!.setSmallIcon(R.drawable.ics_search).setContentTitle(notificationTitle)
                .setContentText("Update Vehicles Data")
                .setProgress(0, 0, false)
            notificationManager!!.notify(AutoReciever.AUTO_UPDATE_NOTIFICATION, appUpdaterNotification!!.build())
        }


        override fun doInBackground(vararg params: Void?): String? {
            // The callback follows the same pattern as the form tasks: it calls onPostExecute
            // directly, and the "Progress" value returned below is ignored there.
            HelperUtils.getFetchMasterDataAPI(mContext!!, false) { isSuccess, vehicleResponse ->
                if (isSuccess!!) {
                    exceptionMsg = null
                    // The !! throws if a successful callback delivers a null body; on failure the
                    // same argument holds the error text.
                    vehicleResponseString = vehicleResponse!!
                    onPostExecute(exceptionMsg)

                } else {
                    exceptionMsg = vehicleResponse
                    onPostExecute(exceptionMsg)

                }
            }
            return "Progress"
        }


        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)

            if (result.isNullOrEmpty()) {
                Handler().postDelayed({
                    // Parsing happens after the 1000 ms delay, using the body stored in
                    // vehicleResponseString by the success callback.
                    val type = object : TypeToken<MasterDataModel?>() {}.type
                    val vehicleMasterModel = Gson().fromJson<MasterDataModel>(vehicleResponseString, type)

                    /** save the vehicles in local DB */
                    CommonFun.saveVehiclesDataInDB(
                        vehicleMasterModel, mContext!!, false
                    ) { isSuccess, error ->
                        if (isSuccess) {
                            /** master data updated */
                            Log.e("Vehicle updates ", "Vehicle updated")
                            formDownloadCompleted("Vehicle Updated")

                        } else {
                            Log.e("Vehicle updates ", "Vehicles insertion error in DB")
                            // On a DB save failure the error is shown and the service stops.
                            clear_notification(error)
                            notifyServiceStop(false)
                        }
                    }
                }, 1000)

            } else {
                // The "Progress" marker is skipped here; only a real error message reaches the
                // delayed stop.
                if (!result.equals("Progress", ignoreCase = true)) {
                    Handler().postDelayed({
                        Log.e("Vehicle updates ", exceptionMsg!!)
                        clear_notification(exceptionMsg)
                        notifyServiceStop(false)
                    }, 1500)
                }
            }
        }
    }

    companion object {
        const val JOB_ID = 5320205
        /**
         * Process-wide flag, true from onStartCommand until notifyServiceStop, that other code can
         * read to see whether a run is in progress.
         */
        var isServiceRunning = false
        /**
         * Channel id given to the foreground notification builder in startNotifyForegroundService.
         */
        val COMMON_CHANNEL_ID = "com.pelnerel.dvi.autoUpdate.AutoUpdateService"
        val COMMON_CHANNEL_NAME = "AutoUpdates"
    }
}
