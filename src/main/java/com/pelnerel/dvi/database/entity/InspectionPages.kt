package com.pelnerel.dvi.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * form_id is a String here, while form_details stores form_id as an Int.
 */
@Entity(tableName = "form_pages")
data class InspectionPages(
    @PrimaryKey(autoGenerate = true)
    val id: Int?,
    val page_name: String?,
    val page_id: String?,
    val form_id: String?
    )
