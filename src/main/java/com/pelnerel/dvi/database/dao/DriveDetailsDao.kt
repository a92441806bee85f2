/*
 * Stores and reads drive detail rows by assessment_id: insertAll replaces a row whose key already
 * exists, getDetailsById returns one assessment's rows, and deleteAllByAssessmentId removes them.
 */
package com.pelnerel.dvi.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.pelnerel.dvi.database.entity.assessment.DriveDetails

@Dao
interface DriveDetailsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(obj: List<DriveDetails>)

    @Query(value = "SELECT * FROM driveDetails WHERE assessment_id = :id")
    fun getDetailsById(id: Int): List<DriveDetails>

    @Query(value = "Delete FROM driveDetails WHERE assessment_id = :id")
    fun deleteAllByAssessmentId(id: Int)
}
