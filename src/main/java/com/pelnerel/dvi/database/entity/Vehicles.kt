package com.pelnerel.dvi.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Every field is var, so mutating one changes hashCode inside hashed collections. An id of 0 lets
 * Room generate the key.
 */
@Entity
data class Vehicles(
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0, @ColumnInfo(name = "vehicle_type") var type_id: String?,
    @ColumnInfo(name = "vid") var vehicle_id: String?, var vehicle_name: String?, var vehicle_desc: String?,
    var group_id: Int, var license_number: String?
) {
}
