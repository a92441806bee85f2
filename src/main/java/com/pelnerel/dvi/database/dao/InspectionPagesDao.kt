/*
 * Stores form pages and maps between a page's generated id and its page_id string, with or without
 * narrowing to one form.
 */
package com.pelnerel.dvi.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.pelnerel.dvi.database.entity.InspectionPages

@Dao
interface InspectionPagesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg page: InspectionPages)

    @Query("SELECT * FROM form_pages where form_id = :id")
    fun getAllDetails(id: Int): List<InspectionPages>

    /**
     * Matches on page_id alone, so when two forms share a page_id only the first row from the
     * cursor is used; getIdByPageIDAndForm also filters on form_id.
     */
    @Query("SELECT id FROM form_pages where page_id = :pageId")
    fun getIdByPageID(pageId: String): Int

    @Query("SELECT id FROM form_pages where page_id = :pageId and form_id = :formID")
    fun getIdByPageIDAndForm(pageId: String, formID: Int): Int

    /**
     * Runs exactly the same query as getIdByPageIDAndForm, with the same parameter order.
     */
    @Query("SELECT id FROM form_pages where page_id = :pageId and form_id = :formID")
    fun getIdByFormAndPageID(pageId: String, formID: Int): Int

    @Query("SELECT page_id FROM form_pages where id = :id")
    fun getPageByPageID(id: Int): String


}
