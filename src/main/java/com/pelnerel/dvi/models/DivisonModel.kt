/*
 * Division entry with an id and name, plus a mutable isChecked flag that defaults to false and
 * counts in data-class equality.
 */
package com.pelnerel.dvi.models

data class DivisonModel(val id:String,val divisionName:String,var isChecked:Boolean=false)
