/*
 * Room entity for questionscategory rows; category_id maps to the column category, and the @Ignore
 * fields hold state that is never stored.
 */
package com.pelnerel.dvi.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "questionscategory")
data class QuestionCategory(
    @PrimaryKey(autoGenerate = true)
    val id: Int? = null,
    val category_name: String?,
    @ColumnInfo(name = "category") val category_id: String?,
    val page: Int?
) {
    /**
     * Starts at -1, which is outside any valid list index.
     */
    @Ignore
    var selectedPos: Int = -1
    @Ignore
    var negative: Boolean = false
    @Ignore
    var mandatoryQuesCount = 0
}
