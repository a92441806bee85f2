/*
 * Maps ref_questions rows; category_id and mandatory use the columns category and required.
 */
package com.pelnerel.dvi.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "ref_questions")
data class Questions(
    @PrimaryKey(autoGenerate = true)
    val id: Int? = null,
    val question: String?,
    val question_id: String?,
    @ColumnInfo(name = "category") val category_id: Int?,
    val style_id: Int?,
    val safety_issue: Boolean?,
    @ColumnInfo(name = "required") val mandatory: Boolean?,
    val label: String
) {
    /**
     * Like isUnSatisfactory, this is not a constructor property, so equals, hashCode and copy
     * ignore it.
     */
    @Ignore
    var isSatisfactory = false
    @Ignore
    var isUnSatisfactory = false
}
