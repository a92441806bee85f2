/*
 * Immutable record of an assessment form by id, a Float version and an active flag held as a
 * string.
 */
package com.pelnerel.dvi.models

data class FormsListModel(val assessmentFormId:String,
val version:Float,
val active:String)
