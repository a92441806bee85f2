/*
 * Stores vehicles and finds one either by its vid or by its license number; findVehicleTypeId
 * compares a single value with both of those columns.
 */
package com.pelnerel.dvi.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.pelnerel.dvi.database.entity.Vehicles

@Dao
interface VehiclesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(obj: List<Vehicles>)

    @Query(value = "SELECT * FROM  vehicles ORDER BY vid")
    fun getAllVehicles(): List<Vehicles>

    @Query(value = "DELETE FROM  vehicles")
    fun deleteAll()

    /**
     * A row matches when vid equals first or license_number equals last; LIMIT 1 keeps one match,
     * and the result is null when nothing matches.
     */
    @Query(value = "SELECT * FROM  vehicles WHERE vid = :first OR license_number = :last LIMIT 1")
    fun findVehicleById(first: String, last: String): Vehicles?

    @Query(value = "SELECT vehicle_type FROM  vehicles WHERE vid = :id OR license_number = :id ")
    fun findVehicleTypeId(id: String): String?

}
