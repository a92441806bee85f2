/*
 * Stores question style types and looks them up by style_id, by id, or as the row with the largest
 * id.
 */
package com.pelnerel.dvi.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.pelnerel.dvi.database.entity.QuestionStyle

@Dao
interface QuestionsStyleDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg page: QuestionStyle)

    @Query("SELECT id FROM question_style_types where style_id = :styleId")
    fun getIdByStyleId(styleId: String): Int

    /**
     * Descending order by id with LIMIT 1 returns the most recently numbered style.
     */
    @Query("SELECT * FROM question_style_types  ORDER BY id DESC LIMIT 1")
    fun getLastStyle(): QuestionStyle

    /**
     * The id filter already selects at most one row, so the ordering and the limit matter only if
     * several rows have that id.
     */
    @Query("SELECT * FROM question_style_types  where id = :id order BY ID desc LIMIT 1")
    fun getLastStyle(id: Int): QuestionStyle

    @Query("SELECT * FROM question_style_types ")
    fun getAllQuestions(): List<QuestionStyle>


}
