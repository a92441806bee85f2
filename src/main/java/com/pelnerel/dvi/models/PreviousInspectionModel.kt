/*
 * Wraps a list of InspectionEvents in a single model object.
 */
package com.pelnerel.dvi.models

data class PreviousInspectionModel(
    val inspectionEvents : List<InspectionEvents>
)
