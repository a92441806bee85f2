package com.pelnerel.dvi.database.entity

data class QuestionStyle(
    val id: Int?,
    val style_id: String?,
    val style_type: String?
) {
    /**
     * valueOf matches these names exactly, case included, so renaming breaks lookups.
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
