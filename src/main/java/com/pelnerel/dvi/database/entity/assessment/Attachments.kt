/*
 * Room table row for a file linked to an event through event_id.
 */
package com.pelnerel.dvi.database.entity.assessment

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * attachmentId is stored in the awsKey column, and isUploaded defaults to false.
 */
@Entity
data class Attachments(@PrimaryKey(autoGenerate = true) val id: Int? = null,
                       @ColumnInfo(name = "filePath") val file_path: String,
                       val type:String,
                       val event_id: Int?,
                       @ColumnInfo(name = "awsKey") var attachmentId: String,
                       val isUploaded: Boolean = false)
