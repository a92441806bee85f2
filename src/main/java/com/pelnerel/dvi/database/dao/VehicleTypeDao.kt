/*
 * Keeps the vehicle_type list: insertAll adds or replaces types, getAllVehicleType returns them
 * sorted by name, and deleteAll empties the table.
 */
package com.pelnerel.dvi.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.pelnerel.dvi.database.entity.VehicleType

@Dao
interface VehicleTypeDao {


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(obj: List<VehicleType>)

    @Query(value = "SELECT * FROM  vehicle_type ORDER BY name")
    fun getAllVehicleType(): List<VehicleType>

    @Query(value = "DELETE FROM  vehicle_type")
    fun deleteAll()




}
