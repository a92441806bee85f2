/*
 * Creates, updates and queries assessment rows, including existence checks keyed on a date string
 * and a vehicle id.
 */
package com.pelnerel.dvi.database.dao.assessment

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.pelnerel.dvi.database.entity.assessment.Assessment

@Dao
interface AssessmentDao {

    /**
     * On a key conflict the row with the same primary key is replaced, and the returned Long is
     * the rowid of the row that was written.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: Assessment): Long

    /**
     * Returns how many rows were updated, so 0 means no row had this object's primary key.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(obj: Assessment): Int

    @Query("SELECT * FROM assessment")
    fun getAll(): List<Assessment>

    @Query("SELECT * FROM assessment where id = :formId")
    fun getAssessID(formId: Int): List<Assessment>

    /**
     * The date parameter is compared against startDateTime.
     */
    @Query("SELECT * FROM assessment where startDateTime = :date and vehicle_id = :vehicle")
    fun checkAssessmentExists(date: String, vehicle: String): List<Assessment>

    /**
     * created_at is compared by exact string equality, so the date must be formatted exactly as it
     * was stored.
     */
    @Query("SELECT * FROM assessment where created_at = :date and vehicle_id = :vehicle")
    fun checkAssessmentForToday(date: String, vehicle: String): List<Assessment>

    /**
     * status is a String and goes into is_active as given, for every row that matches both form_id
     * and vehicle_id.
     */
    @Query("update assessment set is_active = :status where form_id = :form_id and vehicle_id = :vehicle_id")
    fun updateStatus(status: String, form_id: Int , vehicle_id: String)

}
