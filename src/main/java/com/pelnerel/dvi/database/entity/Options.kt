package com.pelnerel.dvi.database.entity

/**
 * Equality and hashCode cover all five fields, including id.
 */
data class Options(val id : Int?,
                   val option : String?,
                   val option_id : String?,
                   val option_value : Int?,
                   val style_id : Int?) {


}
