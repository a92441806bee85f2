package com.pelnerel.dvi.database.entity

/**
 * Every field is var, so mutating one changes hashCode inside hashed collections.
 */
data class Vehicles(
    var id: Int = 0, var vehicle_type_id: String?,
    var vehicle_id: String?, var vehicle_name: String?, var vehicle_desc: String?
) {
}
