/*
 * Room table row for one question's result in a session, with its flags, comment and time, plus
 * fields Room does not store.
 */
package com.pelnerel.dvi.database.entity.assessment

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * unsatisfactory maps to the status column, and session_id defaults to 0.
 */
@Entity
data class Events(@PrimaryKey(autoGenerate = true) var id: Int? = null,
                  val question_id: String?,
                  val category_id: Int?,
                  val style_id: Int?,
                  val safety_issue: Boolean?,
                  @ColumnInfo(name = "status") var unsatisfactory: Boolean?,
                  var mandatory: Boolean?,
                  @ColumnInfo(name = "comment") var comments: String?,
                  @ColumnInfo(name = "mTime") var time: String?,
                  @ColumnInfo(name = "sessionId") var session_id:Int = 0
){
    /**
     * Ignored fields take their defaults on every row Room reads back.
     */
    @Ignore
    var isSatisfactory = false
    @Ignore
    var isUnSatisfactory = false

    @Ignore
    var attachments: List<String> = ArrayList()
}
