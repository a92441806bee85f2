/*
 * Room table row for one assessment, linking a form and vehicle with start times, active flag and
 * upload state.
 */
package com.pelnerel.dvi.database.entity.assessment

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A null id lets Room generate the key on insert.
 */
@Entity
data class Assessment(@PrimaryKey(autoGenerate = true) val id: Int?,
                      val form_id:String?,
                      @ColumnInfo(name = "vehicle_id") val vehicle: String,
                      @ColumnInfo(name = "created_at") val startDate: String,
                      val startDateTime: String,
                      @ColumnInfo(name = "is_active") val status: String,
                      val uploadStatus:String,
                      val assessmentUniqueId:String)
