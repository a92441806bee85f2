/*
 * Describes one field of an inspection form and links it by form_id to a form row.
 */
package com.pelnerel.dvi.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "form_details")
data class InspectionFormDetails(

    @PrimaryKey(autoGenerate = true)
    val id: Int? = null,
    val detailId: String?,
    val label: String?,
    val input_type: String?,
    val default_value: String?,
    val visible: Boolean,
    val required: Boolean,
    val form_id : Int
) {

    /**
     * Lists the field kinds; input_type is a plain String column, so nothing here limits it to
     * these names.
     */
    enum class DetailType {
        TEXT, NUMBER, DATE, LIST, INK, TIME, MAP, DATE_TIME
    }

}
