/*
 * Writes and reads the detail rows of inspection forms, and also reads pages straight from the
 * form_pages table for one form.
 */
package com.pelnerel.dvi.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.pelnerel.dvi.database.entity.InspectionFormDetails
import com.pelnerel.dvi.database.entity.InspectionPages

@Dao
interface FormDetailsDao {

    /**
     * With REPLACE, a detail whose primary key already exists is deleted and written again, so a
     * repeated insert with the same ids updates rows instead of duplicating them.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg page: InspectionFormDetails)

    @Query("SELECT * FROM form_details where form_id = :id")
    fun getFormsDetails(id: Int): List<InspectionFormDetails>

    /**
     * Filters form_pages by form_id, so every page of the form comes back.
     */
    @Query("SELECT * FROM form_pages where form_id = :formId")
    fun getFormPages(formId: Int): List<InspectionPages>

    @Query("SELECT * FROM form_details")
    fun getAllForms(): List<InspectionFormDetails>

}
