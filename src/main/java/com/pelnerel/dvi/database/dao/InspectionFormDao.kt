/*
 * Reads and changes inspection_form_info rows, finding them by generated id, by the form_id string
 * or by vehicle_type.
 */
package com.pelnerel.dvi.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.pelnerel.dvi.database.entity.InspectionForm

@Dao
interface  InspectionFormDao {

    /**
     * Although the parameter is called formId, the query compares it with vehicle_type, not with
     * id or form_id.
     */
    @Query("SELECT * FROM inspection_form_info WHERE vehicle_type = :formId")
    fun getFormId(formId: Int): InspectionForm

    @Query("SELECT * FROM inspection_form_info WHERE id = :id")
    fun getFormById(id: Int): InspectionForm

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(form: InspectionForm): Long

    @Query("SELECT * FROM inspection_form_info ")
    fun getAllForms(): List<InspectionForm>

    @Query("SELECT id FROM inspection_form_info where form_id = :formId")
    fun getIdByFormId(formId: String): Long

    /**
     * Sets isActive to whatever status is passed, on every row with that form_id, so passing true
     * makes the form active again.
     */
    @Query("update inspection_form_info set isActive = :status where form_id = :form_id")
    fun setFormInactive(status: Boolean, form_id : String)

    /**
     * Deletes every row that carries this form_id string.
     */
    @Query("delete from inspection_form_info where form_id = :formId")
    fun delete(formId: String?)
}
