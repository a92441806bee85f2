/*
 * Handles the result of a form-update check for InspectionTripActivity and brings the local form
 * table in line with the server's form list. A failed check shows the response text, and a zero
 * count only closes the progress dialog. With no local forms, every server form is downloaded.
 * Otherwise the two lists are compared by form id and version to choose forms to delete,
 * re-download or add, and then master data is fetched and saved. The progress dialog passed in is
 * dismissed on each of these paths, from the download or fetch callbacks where there are any.
 */
package com.pelnerel.dvi

import android.app.ProgressDialog
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelnerel.dvi.models.FormsListModel
import com.pelnerel.dvi.models.MasterDataModel
import com.pelnerel.dvi.utils.CommonFun
import com.pelnerel.dvi.utils.HelperUtils

/**
 * Used as a plain function value. The caller passes whether the check succeeded, how many forms
 * the server reported, and the raw response text, which is the form list as JSON on success and a
 * message to show on failure.
 */
internal class UpdateDataCallback(
    private val progressDialog: ProgressDialog,
    private val activity: InspectionTripActivity
) : (Boolean, Int, String) -> Unit {
    override fun invoke(updateSuccess: Boolean, formsCount: Int, response: String) {
        if (updateSuccess) {
            if (formsCount > 0) {

                //need to update the forms
                // step 1: delete the update or inactive forms
                // step 2: add new forms
                val serverFormList = ArrayList<FormsListModel>()
                // The response is read as a JSON array of FormsListModel entries, whose
                // assessmentFormId, version and active fields drive the comparison below.
                val updatedList: List<FormsListModel> = Gson().fromJson(
                    response,
                    object : TypeToken<List<FormsListModel>>() {}.type
                )

                serverFormList.addAll(updatedList)

                // The same dialog stays up through the downloads and is dismissed from the
                // completion callbacks below, or at once when nothing needs updating.
                progressDialog.setMessage(activity.getString(R.string.downloadingforms))

                // The safe call on formDao() yields null when the DAO is null, and that is treated
                // the same as an empty local table.
                val fetchedLocalFormDetails = activity.dbManager.formDao()?.getAllForms()
                if (fetchedLocalFormDetails.isNullOrEmpty()) {   //forms are not in local database

                    // With no local forms, every server entry, active or not, goes to the download
                    // helper in one call, and its callback dismisses the dialog on either outcome.
                    HelperUtils.getInspectionForm(
                        activity,
                        serverFormList
                    ) { success: Boolean, msg: String ->
                        progressDialog.dismiss()
                        if (success) {
                            CommonFun.showMessage(activity, "Forms Updated")
                            // Form details are marked updated only when the download succeeds; on
                            // failure only the message is shown.
                            CommonFun.setUpdateFormDetails(activity)
                            activity.invalidateOptionsMenu()
                        } else {
                            CommonFun.showMessage(activity, msg)
                        }
                    }
                } else {

                    // Holds entries rebuilt with just the form id and a status string in active:
                    // Active or InActive for a newer server version, NEW for an active form absent
                    // locally.
                    val formsToUpdate = ArrayList<FormsListModel>()
                    // Starts as every local form id. Each id the server also lists is removed
                    // below, so what remains are local forms the server no longer sends.
                    val formsToDelete =
                        fetchedLocalFormDetails.map { it.form_id }.toMutableList()
                    var formsUpdated = 0

                    // Example: local forms are 1 (version 1) and 2, and the server sends 1
                    // (version 2, active Y) and 3 (active Y). Server form 1 matches at j=0, drops
                    // 1 from formsToDelete and is queued as Active. Server form 3 matches nothing
                    // and is queued as NEW at j=1. Form 2 stays in formsToDelete.
                    for (i in serverFormList.indices) {
                        for (j in fetchedLocalFormDetails.indices) {
                            if (serverFormList[i].assessmentFormId == fetchedLocalFormDetails[j].form_id) {
                                formsToDelete.remove(fetchedLocalFormDetails[j].form_id)
                                //compare version number
                                if (serverFormList[i].version > fetchedLocalFormDetails[j].version) {
                                    // Y marks an active form; any other value queues it as
                                    // InActive.
                                    if (serverFormList[i].active == "Y") {
                                        formsToUpdate.add(FormsListModel(
                                            serverFormList[i].assessmentFormId,
                                            1f,
                                            "Active"
                                        ))
                                    } else {
                                        formsToUpdate.add(FormsListModel(
                                            serverFormList[i].assessmentFormId,
                                            1f,
                                            "InActive"
                                        ))
                                    }
                                    println("Needs Update >>" + serverFormList[i].assessmentFormId)
                                } else {
                                    println("Same version >>" + serverFormList[i].assessmentFormId)
                                }
                                // Stops the inner scan at the first local match, so a server form
                                // is queued at most once and the not-found check below is skipped
                                // for it.
                                break
                            }
                            // Reached at the last index only when no local form matched, since a
                            // match breaks out first. A server form that is neither active nor
                            // stored locally is ignored.
                            if (j == fetchedLocalFormDetails.size - 1) {
                                if (serverFormList[i].active == "Y") {
                                    formsToUpdate.add(FormsListModel(
                                        serverFormList[i].assessmentFormId,
                                        1f,
                                        "NEW"
                                    ))
                                }
                            }
                        }
                    }

                    //delete if not in the list - formsToDelete
                    if (!formsToDelete.isNullOrEmpty()) {
                        // Local forms the server no longer lists are deleted outright and are not
                        // downloaded again.
                        for (i in formsToDelete) {
                            activity.dbManager.formDao().delete(i)
                        }
                    }

                    if (!formsToUpdate.isNullOrEmpty()) {

                        // Forms queued as Active or InActive already have a local row, which is
                        // deleted here before the download call; NEW forms have none.
                        for (i in formsToUpdate.indices) {
                            if (formsToUpdate[i].active != "NEW") {
                                activity.dbManager.formDao()
                                    .delete(formsToUpdate[i].assessmentFormId)
                            }
                        }
                        // Each success callback increments formsUpdated below. A failure callback
                        // closes the dialog, shows the message and refreshes the menu without
                        // fetching master data.
                        HelperUtils.getInspectionForm(
                            activity,
                            formsToUpdate
                        ) { success: Boolean, msg: String ->
                            if (success) {
                                // formsUpdated counts successful callbacks. Master data is
                                // refreshed only when the count reaches the forms requested
                                // ("InActive" ones are not).
                                if (++formsUpdated == formsToUpdate.count(HelperUtils::isRequested)) {
                                    progressDialog.dismiss()

                                    CommonFun.showMessage(activity, "Forms Updated")

                                    // Once the count is reached, master data is fetched; on
                                    // success the body is parsed as MasterDataModel and saved.
                                    // Every outcome then marks form details updated.
                                    HelperUtils.getFetchMasterDataAPI(
                                        activity,
                                        true,unit = {
                                                isSuccess, response ->
                                            if (isSuccess) {
                                                CommonFun.saveVehiclesDataInDB(
                                                    Gson().fromJson(response, object : TypeToken<MasterDataModel>() {}.type),
                                                    activity,
                                                    true
                                                ) { isMasterDataFetched: Boolean, errMsg: String ->
                                                    if (isMasterDataFetched) {
                                                        CommonFun.setUpdateFormDetails(activity)
                                                        activity.invalidateOptionsMenu()
                                                    } else {
                                                        // On a save failure, both the save error and the raw
                                                        // master data response are shown.
                                                        CommonFun.showMessage(
                                                            activity,
                                                            errMsg
                                                        )
                                                        CommonFun.showMessage(
                                                            activity,
                                                            response
                                                        )
                                                        CommonFun.setUpdateFormDetails(activity)
                                                    }
                                                }
                                            } else {
                                                activity.invalidateOptionsMenu()
                                                CommonFun.showMessage(
                                                    activity,
                                                    response
                                                )
                                                CommonFun.setUpdateFormDetails(activity)
                                            }
                                        })
                                }
                            } else {
                                progressDialog.dismiss()
                                CommonFun.showMessage(activity, msg)
                                CommonFun.setUpdateFormDetails(activity)
                                activity.invalidateOptionsMenu()
                            }
                        }
                    } else {

                        // Nothing changed locally, so the dialog is closed before the master data
                        // fetch rather than after it.
                        progressDialog.dismiss()
                        Log.e("Forms", "No Forms updates")

                        // Same fetch-and-save sequence as above, and each branch of its callback
                        // marks form details updated and refreshes the menu.
                        HelperUtils.getFetchMasterDataAPI(
                            activity,
                            true,unit = {
                             success,
                             body ->
                                if (success) {
                                    CommonFun.saveVehiclesDataInDB(
                                        Gson().fromJson(body, object : TypeToken<MasterDataModel>() {}.type),
                                        activity,
                                        true
                                    ) { isSuccess: Boolean, msg: String ->
                                        if (isSuccess) {
                                            CommonFun.setUpdateFormDetails(activity)
                                            activity.invalidateOptionsMenu()

                                        } else {
                                            CommonFun.showMessage(
                                                activity,
                                                msg
                                            )

                                            CommonFun.setUpdateFormDetails(activity)
                                            activity.invalidateOptionsMenu()

                                        }
                                    }
                                } else {

                                    CommonFun.showMessage(activity, body)
                                    CommonFun.setUpdateFormDetails(activity)
                                    activity.invalidateOptionsMenu()
                                }
                            })
                        // These run right after the fetch call returns, not from its callback, so
                        // this path marks form details updated and refreshes the menu whatever the
                        // fetch reports, and the callback repeats both.
                        CommonFun.setUpdateFormDetails(activity)
                        activity.invalidateOptionsMenu()
                    }
                }
            } else {
                // An empty server list leaves nothing to sync.
                progressDialog.dismiss()
            }
        } else {
            // A failed check shows the response text itself as the message.
            progressDialog.dismiss()
            CommonFun.showMessage(activity, response)
        }

    }
}
