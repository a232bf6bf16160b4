/*
 * Room data-access interface for scans and the scan objects they belong to. Reads come back either
 * as LiveData or Observable streams, which Room re-emits when the queried tables change, or as
 * plain values read on the calling thread. Writes return the new row id or the number of rows
 * touched. The two transaction methods chain calls: inserting an object yields its id, which is
 * then written into an existing scan's objectId so the scan points at its new parent.
 */
package com.pritano.repositories.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import com.pritano.repositories.db.entities.CategoryDbEntity
import com.pritano.repositories.db.entities.ExtraScanDbEntity
import com.pritano.repositories.db.entities.ScanDbEntity
import com.pritano.repositories.db.entities.ScanObjectAndLastScanDbEntity
import com.pritano.repositories.db.entities.ScanObjectDbEntity
import com.pritano.repositories.db.entities.StatisticDbEntity
import com.google.common.base.Optional

import io.reactivex.Observable

@Dao
interface ScanDao {
    /**
     * Returns the row id SQLite assigns to the new scan.
     */
    @Insert
    fun insertScan(scan: ScanDbEntity): Long

    @Update
    fun updateScan(scan: ScanDbEntity): Int

    /**
     * The WHERE on the joined object's id keeps only scans whose objectId matches an existing
     * object, so scans without one are left out.
     */
    @Query("SELECT sc.* FROM " + ScanDbEntity.TABLE_NAME + " AS sc LEFT JOIN " + ScanObjectDbEntity.TABLE_NAME + " AS so ON sc." + ScanDbEntity.OBJECT_ID + "=so." + ScanObjectDbEntity.ID + " " + "WHERE so." + ScanObjectDbEntity.ID + "=:scanObjectId")
    fun getScans(scanObjectId: Long): LiveData<List<ScanDbEntity>>

    /**
     * Null when no scan has that id.
     */
    @Query("SELECT * FROM " + ScanDbEntity.TABLE_NAME + " WHERE _id=:scanId")
    fun getScan(scanId: Long): ScanDbEntity?

    @Query("SELECT * FROM " + ScanDbEntity.TABLE_NAME + " WHERE _id=:scanId")
    fun getScanObservable(scanId: Long): Observable<Optional<ScanDbEntity>>

    /**
     * Same query as getScans, but read once and returned directly.
     */
    @Query("SELECT sc.* FROM " + ScanDbEntity.TABLE_NAME + " AS sc LEFT JOIN " + ScanObjectDbEntity.TABLE_NAME + " AS so ON sc." + ScanDbEntity.OBJECT_ID + "=so." + ScanObjectDbEntity.ID + " " + "WHERE so." + ScanObjectDbEntity.ID + "=:scanObjectId")
    fun getScansList(scanObjectId: Long): List<ScanDbEntity>

    /**
     * This returns every temporary scan, with or without a scan object (a locked scan has none).
     */
    @Query("SELECT sc.* FROM " + ScanDbEntity.TABLE_NAME + " AS sc LEFT JOIN " + ScanObjectDbEntity.TABLE_NAME + " AS so ON sc." + ScanDbEntity.OBJECT_ID + "=so." + ScanObjectDbEntity.ID + " " + "WHERE sc." + ScanDbEntity.TEMPORARY + "=1")
    fun getTemporaryScansList(): List<ScanDbEntity>

    /**
     * Returns the number of rows changed, 0 when no row has that id.
     */
    @Query("UPDATE " + ScanDbEntity.TABLE_NAME + " SET " + ScanDbEntity.TEMPORARY + "=0 WHERE " + ScanDbEntity.ID + "=:scanId")
    fun clearScanTemporaryFlag(scanId: Long): Int

    @Insert
    fun insertScanObject(scanObject: ScanObjectDbEntity): Long

    @Query("DELETE FROM " + ScanObjectDbEntity.TABLE_NAME + " WHERE _id=:scanObjectId")
    fun deleteScanObject(scanObjectId: Long): Int

    /**
     * Gives one row per scan object in the category, paired with its newest scan. An object
     * with no scans gets a null lastScan. A category with no objects yields an empty list.
     */
    @Query(ScanObjectAndLastScanDbEntity.SELECT + " = :categoryId")
    fun getScanObjectsWithLastScan(categoryId: Int): LiveData<List<ScanObjectAndLastScanDbEntity>>

    @Query("DELETE FROM " + ScanDbEntity.TABLE_NAME + " WHERE _id IN(:idList)")
    fun deleteScans(idList: List<Long>): Int

    /**
     * Newest rows first by id, capped at limit; the outer joins keep scans with no object or
     * category, and Room fills each result's scanObjects through its relation.
     */
    @Query("SELECT a.* " + "FROM " + ScanDbEntity.TABLE_NAME + " AS a " + "LEFT OUTER JOIN " + ScanObjectDbEntity.TABLE_NAME + " AS b ON a." + ScanDbEntity.OBJECT_ID + "=b." + ScanObjectDbEntity.ID + " " + "LEFT OUTER JOIN " + CategoryDbEntity.TABLE_NAME + " c ON b." + ScanObjectDbEntity.CATEGORY_ID + "=c." + CategoryDbEntity.ID + " " + "ORDER BY a." + ScanDbEntity.ID + " DESC LIMIT :limit")
    fun getLastScans(limit: Long): LiveData<List<ExtraScanDbEntity>>

    /**
     * Returns a single row over all scans: the total count and the low-risk count.
     */
    @Query(StatisticDbEntity.SELECT)
    fun getStatistic(): LiveData<StatisticDbEntity>

    @Transaction
    fun addNewScanObject(scanObject: ScanObjectDbEntity, scanId: Long): Long {
        val objId = insertScanObject(scanObject)
        updateScanParentId(scanId, objId)
        return objId
    }

    /**
     * Reads the scan, sets its objectId and writes the whole row back; returns 0 and changes
     * nothing when the scan is missing.
     */
    @Transaction
    fun updateScanParentId(scanId: Long, scanObjectId: Long): Int {
        var updatedRows = 0

        var scan = getScan(scanId)
        if (scan != null) {
            scan.objectId = scanObjectId
            updatedRows = updateScan(scan)
        }

        return updatedRows
    }
}
