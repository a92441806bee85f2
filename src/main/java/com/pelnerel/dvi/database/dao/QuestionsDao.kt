/*
 * Stores questions and reads them by category, either all of them or only those marked required,
 * or reads one question by its id.
 */
package com.pelnerel.dvi.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.pelnerel.dvi.database.entity.Questions

@Dao
interface QuestionsDao {

    /**
     * A question whose primary key already exists replaces the stored row instead of causing a
     * conflict error.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg page: Questions)

    @Query("SELECT * FROM ref_questions where category = :categoryId")
    fun getAllQuestionsByCategory(categoryId: Int): List<Questions>

    @Query("SELECT * FROM ref_questions where category = :categoryId and required = 1")
    fun getAllMandatoryQuestionsByCategory(categoryId: Int): List<Questions>

    /**
     * LIMIT 1 returns at most one question for the id.
     */
    @Query("SELECT * FROM ref_questions where id= :qid LIMIT 1")
    fun getQuestionById(qid: Int): Questions


}
