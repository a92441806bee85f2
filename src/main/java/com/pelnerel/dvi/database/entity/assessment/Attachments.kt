package com.pelnerel.dvi.database.entity.assessment

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room table; a null id on insert makes Room generate the key.
 */
@Entity
data class Attachments(@PrimaryKey(autoGenerate = true) val id: Int?,
                       val file_path: String,
                       val type:String,
                       val event_id: Int?,
                       var attachmentId: String)
