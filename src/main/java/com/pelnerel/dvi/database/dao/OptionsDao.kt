/*
 * Stores answer options and reads all of them, only those of one input_type, or the one with the
 * highest id.
 */
package com.pelnerel.dvi.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.pelnerel.dvi.database.entity.Options

@Dao
interface OptionsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg page: Options)

    @Query("SELECT * FROM ref_options ")
    fun getAll(): List<Options>

    @Query("SELECT * FROM ref_options where input_type = :id")
    fun getAll(id: Int): List<Options>

    /**
     * Sorting by id in descending order and keeping one row returns the option with the largest
     * id.
     */
    @Query("SELECT * FROM ref_options  ORDER BY id DESC LIMIT 1")
    fun getLastOption(): Options

}
