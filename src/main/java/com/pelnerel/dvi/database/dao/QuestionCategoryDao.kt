/*
 * Stores question categories for each page and looks up a category's id by its page and its name.
 */
package com.pelnerel.dvi.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.pelnerel.dvi.database.entity.QuestionCategory

@Dao
interface QuestionCategoryDao {

    /**
     * The returned Long is the rowid of the inserted row, or of the new row when REPLACE removed
     * an older one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(page: QuestionCategory): Long

    @Query("SELECT * FROM questionscategory where page = :page")
    fun getAllCategoriesOfPage(page: Int): List<QuestionCategory>

    @Query("SELECT id FROM questionscategory where category = :category and page = :page")
    fun getIdByPageAndCategory(page: Int, category: String): Long

}
