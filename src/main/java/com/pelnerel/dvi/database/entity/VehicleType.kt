package com.pelnerel.dvi.database.entity

/**
 * id defaults to 0 when omitted; both other fields must be passed.
 */
data class VehicleType(
    val id: Int = 0,
    val vehicle_type_id: String?,
    val vehicle_type_name: String?
) {
}
