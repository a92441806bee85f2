package com.pelnerel.dvi.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id defaults to 0 when omitted, and 0 lets Room generate the key; the other fields must be passed.
 */
@Entity(tableName = "vehicle_type")
data class VehicleType(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val typeId: String?,
    @ColumnInfo(name = "name") val typeName: String?,
    val group_id: Int,
    val asset_id: String?
) {
}
