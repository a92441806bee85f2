/*
 * Stores trip sessions for each assessment and updates a session's signature, mileage, end time
 * and comments, choosing the session by its id.
 */
package com.pelnerel.dvi.database.dao.assessment

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.pelnerel.dvi.database.entity.assessment.TripSession

@Dao
interface TripSessionDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: TripSession): Long

    @Query("SELECT * FROM trip_session WHERE assessmentId = :assessmentId")
    fun getAllSessionsByAssessmentId(assessmentId: Int): List<TripSession>

    /**
     * Expects one session for each assessment and page; if several match, only the first row from
     * the cursor is returned.
     */
    @Query("SELECT * FROM trip_session WHERE assessmentId = :assessmentId and page = :page")
    fun getSessionsByPageId(assessmentId: Int, page: Int): TripSession

    @Query("Update trip_session set signature_key = :signKey where id = :sessionID")
    fun updateSessionSignature(signKey: String, sessionID: Int)

    /**
     * This overload changes only mileage and leaves end_time and comments as they are.
     */
    @Query("Update trip_session set mileage = :count where id = :sessionID")
    fun updateSession(count: Int, sessionID: Int)

    /**
     * Writes the comments column, which MIGRATION_1_2 in DbManager adds to databases created at
     * version 1.
     */
    @Query("Update trip_session set mileage = :count, end_time = :endTime, comments = :comments where id = :sessionID")
    fun updateSession(count: Int, endTime: String, sessionID: Int, comments: String)

    /**
     * startTime is matched by exact string equality together with assessmentId and userId, and
     * every matching session is returned.
     */
    @Query("SELECT * FROM trip_session WHERE startTime = :startTime and assessmentId = :assessmentId and userId = :userID")
    fun checkSessionByDate(assessmentId: Int, startTime: String, userID: String): MutableList<TripSession>
}
