package com.pelnerel.dvi.database.entity.assessment

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room table; a null id gets a generated key on insert. value and assessmentId can change after
 * construction.
 */
@Entity
data class DriveDetails(@PrimaryKey(autoGenerate = true) val id: Int?,
                        val detailId: String?,
                        val label: String?,
                        val input_type: String?,
                        val default_value: String?,
                        val visible:Boolean,
                        val required:Boolean,
                        var value:String,
                        var assessmentId:Int?)
