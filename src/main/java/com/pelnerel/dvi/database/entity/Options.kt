/*
 * Maps each ref_options row to an option with its text, a string id and an integer value.
 */
package com.pelnerel.dvi.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * style_id is stored in the column input_type.
 */
@Entity(tableName = "ref_options")
data class Options(@PrimaryKey(autoGenerate = true) val id : Int? = null,
                   val option : String?,
                   val option_id : String?,
                   val option_value : Int?,
                   @ColumnInfo(name = "input_type") val style_id : Int?) {


}
