/*
 * Keeps attachment rows for each event and records uploads: updateAttachments stores the returned
 * key and path and sets isUploaded to 1, and deleteAttachment removes rows by that key.
 */
package com.pelnerel.dvi.database.dao.assessment

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.pelnerel.dvi.database.entity.assessment.Attachments

@Dao
interface AttachmentsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: Attachments): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg event: Attachments)

    @Query("SELECT * FROM attachments WHERE event_id = :eventId")
    fun getAttachmentsByEventId(eventId: Int): MutableList<Attachments>

    /**
     * Room binds one parameter for each element of the list, and an empty list matches no rows.
     */
    @Query("SELECT * FROM attachments WHERE event_id IN (:ids)")
    fun getAttachmentsByEvents(ids: MutableList<Int>): MutableList<Attachments>

    @Query("update attachments Set awsKey = :awsId, isUploaded = 1, filePath = :path where id=:id")
    fun updateAttachments(awsId: String,id: Int, path: String?)

    @Query("delete from attachments Where awsKey = :awsId")
    fun deleteAttachment(awsId: String)



}
