/*
 * Keeps one assessment in progress as process-wide mutable state: scalar fields for its identity,
 * vehicle and progress, plus collections of drive details, trip sessions, events and attachments.
 * clearData resets every field to its starting value.
 */
package com.pelnerel.dvi.utils

import com.pelnerel.dvi.database.entity.assessment.Attachments
import com.pelnerel.dvi.database.entity.assessment.DriveDetails
import com.pelnerel.dvi.database.entity.assessment.Events
import com.pelnerel.dvi.database.entity.assessment.TripSession

object AssessmentData {

    var id = 0
    var formId = 0
    var vehicle: String = ""
    var startDate: String = ""
    var status: String = ""
    var progress = 0
    var uniqueId = ""

    var details = mutableListOf<DriveDetails>()
    var tripSession = mutableListOf<TripSession>()
    var allSessionEvents = hashMapOf<String, Events>()
    var currentSessionEvents = hashMapOf<String, Events>()
    var eventAttachments = mutableListOf<Attachments>()

    enum class AssessmentStatus {
        INCOMPLETE,
        COMPLETE,
        PENDING_SUBMISSION,
        SUBMITING,
        SUBMITTED,
        AWS_UPLOADING,
        AWS_INTERNET_REQUIRED,
        SUBMIT_ERROR,
        PAUSED,
        DELETED,
        RECOVERED
    }

    fun clearData() {
        id = 0
        formId = 0
        vehicle = ""
        startDate = ""
        status = ""
        progress = 0
        uniqueId = ""

        // Collections are emptied in place rather than replaced, so code still holding one of
        // these objects sees it empty too.
        details.clear()
        tripSession.clear()
        allSessionEvents.clear()
        currentSessionEvents.clear()
        eventAttachments.clear()
    }

}
