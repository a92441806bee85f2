/*
 * Room entity for question_style_types rows, with a generated id, a style_id column and free-text
 * styleType.
 */
package com.pelnerel.dvi.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "question_style_types")
data class QuestionStyle(
    @PrimaryKey(autoGenerate = true)
    val id: Int? = null,
    @ColumnInfo(name = "style_id") val styleId: String?,
    val styleType: String?
) {
    /**
     * Enum valueOf is case-sensitive, so any text converted here must match ENROll_TYPE's mixed
     * case exactly.
     */
    enum class StyleType {
        ONE_CHOICE,
        TWO_CHOICE,
        MULTI_CHOICE,
        MULTI_SELECT,
        INTEGER,
        IMAGE,
        ENROll_TYPE
    }
}
