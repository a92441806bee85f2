/*
 * Stores events for each session and updates an event's status, comment and mTime in one
 * statement.
 */
package com.pelnerel.dvi.database.dao.assessment

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.pelnerel.dvi.database.entity.assessment.Events

@Dao
interface EventsDao {

    /**
     * The returned Long is the rowid of the inserted row, or of the row that replaced an older
     * one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: Events): Long

    @Query("SELECT * FROM events WHERE sessionId = :sessionId")
    fun getAllEventsBySessionId(sessionId: Int): List<Events>

    /**
     * The arguments do not follow the column order: eventID comes third and mTime comes last.
     */
    @Query("Update events set status = :status, comment = :comment, mTime = :mTime where id = :eventID")
    fun updateEvent(status: Boolean, comment: String, eventID: Int, mTime: String)

}
