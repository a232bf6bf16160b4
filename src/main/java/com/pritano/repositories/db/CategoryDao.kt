/*
 * Room DAO that exposes categories as LiveData lists, which Room refreshes after writes to the
 * queried tables. The @Transaction query reads each category and the rows Room attaches for
 * ExtraCategoryDbEntity in one consistent read.
 */
package com.pritano.repositories.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.pritano.repositories.db.entities.CategoryDbEntity
import com.pritano.repositories.db.entities.ExtraCategoryDbEntity

@Dao
interface CategoryDao {

    @Query("SELECT * FROM ${CategoryDbEntity.TABLE_NAME}")
    fun getAllCategories(): LiveData<List<CategoryDbEntity>>

    @Transaction
    @Query("SELECT * FROM ${CategoryDbEntity.TABLE_NAME}")
    fun getAllExtraCategories(): LiveData<List<ExtraCategoryDbEntity>>
}
