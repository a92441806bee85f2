/*
 * Room table row for one trip of an assessment: who drove, start and end time and mileage, page,
 * issue count, signature key and comments.
 */
package com.pelnerel.dvi.database.entity.assessment

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "trip_session")
data class TripSession(
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null,
    val assessmentId: Int,
    @ColumnInfo(name = "userId") val user_nameId: String?,
    val user_pid: String?,
    @ColumnInfo(name = "startTime") val startDateTime: String,
    @ColumnInfo(name = "end_time") var endDateTime: String,
    val startMileage: String,
    var endMileage: String,
    @ColumnInfo(name = "page") val pageId: Int,
    @ColumnInfo(name = "mileage") val issuesCount: Int = 0,
    @ColumnInfo(name = "signature_key") val signature: String,
    var comments:String
)
