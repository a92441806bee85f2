/*
 * Describes one page of a form; the property inspection_form_id is stored in the form_id column
 * that the page queries filter on.
 */
package com.pelnerel.dvi.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "form_pages")
data class InspectionPages(
    @PrimaryKey(autoGenerate = true)
    val id: Int? = null,
    val page_name: String?,
    val page_id: String?,
    @ColumnInfo(name = "form_id") val inspection_form_id: String?
    )
