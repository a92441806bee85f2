/*
 * Describes one inspection form; id stays null on insert so SQLite assigns it, while form_id holds
 * the form's own string identifier.
 */
package com.pelnerel.dvi.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "inspection_form_info")
data class InspectionForm(
    @PrimaryKey(autoGenerate = true)
    val id: Int? = null,
    val name: String?,
    val form_id: String?,
    val vehicle_type: Int?,
    val version: Float,
    val report: String,
    val department: String,
    val isActive: Boolean
)
