package com.pelnerel.dvi.database.entity.assessment

/**
 * End date-time, end mileage and comments are mutable; start values are fixed.
 */
data class TripSession(
    var id: Int?,
    val assessment: Int,
    val user_nameId: String?,
    val user_pid: String?,
    val startDateTime: String,
    var endDateTime: String,
    val startMileage: String,
    var endMileage: String,
    val pageId: Int,
    val issuesCount: Int,
    val signature: String,
    var comments:String
)
