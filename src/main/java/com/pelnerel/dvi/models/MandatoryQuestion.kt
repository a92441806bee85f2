/*
 * Mutable holder pairing a category name with its list of question strings, both starting empty.
 */
package com.pelnerel.dvi.models

class MandatoryQuestion {
    var category=""
    var questions:MutableList<String> =ArrayList()
}
