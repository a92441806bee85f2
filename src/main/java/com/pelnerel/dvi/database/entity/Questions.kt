package com.pelnerel.dvi.database.entity

data class Questions(
    val id: Int?,
    val question: String?,
    val question_id: String?,
    val category_id: Int?,
    val style_id: Int?,
    val safety_issue: Boolean?,
    val mandatory: Boolean?,
    val label: String
) {
    /**
     * These flags sit outside the constructor, so equals and copy ignore them.
     */
    var isSatisfactory = false
    var isUnSatisfactory = false
}
