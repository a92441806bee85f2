/*
 * Room table row holding one labeled input and its entered value, linked to an assessment through
 * the assessment_id column.
 */
package com.pelnerel.dvi.database.entity.assessment

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Rows default to active and not required, and assessment_value defaults to null; value has no
 * default and must be supplied.
 */
@Entity
data class DriveDetails(@PrimaryKey(autoGenerate = true) val id: Int? = null,
                        val detailId: String?,
                        val label: String?,
                        val input_type: String?,
                        val assessment_value: String? = null,
                        val active:Boolean = true,
                        val required:Boolean = false,
                        var value:String,
                        @ColumnInfo(name = "assessment_id") var assessmentId:Int?)
