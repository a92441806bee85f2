/*
 * Holds a read-only label paired with a value that can be reassigned.
 */
package com.pelnerel.dvi.models

data class LabelModel(val label: String, var value: String)
