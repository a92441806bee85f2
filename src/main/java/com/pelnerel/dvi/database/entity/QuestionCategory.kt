package com.pelnerel.dvi.database.entity

data class QuestionCategory(
    val id: Int?,
    val category_name: String?,
    val category_id: String?,
    val page_id: Int?
) {
    /**
     * Body properties stay out of equals, hashCode and copy; copy resets them.
     */
    var selectedPos: Int = -1
    var isNegative: Boolean = false
    var mandatoryQuesCount = 0
}
