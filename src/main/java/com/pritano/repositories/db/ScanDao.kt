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
     * Returns the new row id.
     */
    @Insert
    fun insertScan(scan: ScanDbEntity): Long

    @Update
    fun updateScan(scan: ScanDbEntity): Int

    /**
     * LEFT JOIN plus the WHERE on so's id acts as an inner join, so scans whose scan object row is
     * gone are not returned. The LiveData re-emits whenever these tables change.
     */
    @Query("SELECT sc.id, sc.scan_object_id, sc.img_url, sc.img_type, sc.is_temporary FROM " + ScanDbEntity.TABLE_NAME + " AS sc LEFT JOIN " + ScanObjectDbEntity.TABLE_NAME + " AS so ON sc." + ScanDbEntity.SCAN_OBJECT_ID + "=so." + ScanObjectDbEntity.ID + " " + "WHERE so." + ScanObjectDbEntity.ID + "=:scanObjectId")
    fun getScans(scanObjectId: Long): LiveData<List<ScanDbEntity>>

    /**
     * Null when no row has scanId.
     */
    @Query("SELECT * FROM " + ScanDbEntity.TABLE_NAME + " WHERE _id=:scanId")
    fun getScan(scanId: Long): ScanDbEntity?

    @Query("SELECT * FROM " + ScanDbEntity.TABLE_NAME + " WHERE _id=:scanId")
    fun getScanObservable(scanId: Long): Observable<Optional<ScanDbEntity>>

    /**
     * This is the same query as getScans but blocking, so it must run off the main thread, where
     * Room rejects queries by default.
     */
    @Query("SELECT sc.id, sc.scan_object_id, sc.img_url, sc.img_type, sc.is_temporary FROM " + ScanDbEntity.TABLE_NAME + " AS sc LEFT JOIN " + ScanObjectDbEntity.TABLE_NAME + " AS so ON sc." + ScanDbEntity.SCAN_OBJECT_ID + "=so." + ScanObjectDbEntity.ID + " " + "WHERE so." + ScanObjectDbEntity.ID + "=:scanObjectId")
    fun getScansList(scanObjectId: Long): List<ScanDbEntity>

    /**
     * This returns every temporary scan whose scan object row still exists. Scans with a dangling
     * object id are skipped.
     */
    @Query("SELECT sc.id, sc.scan_object_id, sc.img_url, sc.img_type, sc.is_temporary FROM " + ScanDbEntity.TABLE_NAME + " AS sc LEFT JOIN " + ScanObjectDbEntity.TABLE_NAME + " AS so ON sc." + ScanDbEntity.SCAN_OBJECT_ID + "=so." + ScanObjectDbEntity.ID + " " + "WHERE so." + ScanObjectDbEntity.ID + "=sc." + ScanDbEntity.SCAN_OBJECT_ID + " AND sc." + ScanDbEntity.IS_TEMPORARY + "=1")
    fun getTemporaryScansList(): List<ScanDbEntity>

    /**
     * Returns 1 if the scan was found, 0 if no row has scanId.
     */
    @Query("UPDATE " + ScanDbEntity.TABLE_NAME + " SET " + ScanDbEntity.IS_TEMPORARY + "=0 WHERE " + ScanDbEntity.ID + "=:scanId")
    fun clearScanTemporaryFlag(scanId: Long): Int

    @Insert
    fun insertScanObject(scanObject: ScanObjectDbEntity): Long

    @Query("DELETE FROM " + ScanObjectDbEntity.TABLE_NAME + " WHERE _id=:scanObjectId")
    fun deleteScanObject(scanObjectId: Long): Int

    /**
     * Gives one row per scan object in the category, paired with its highest-id scan. An object
     * with no scans gets a null imgUrl. A category with no objects still yields one row with null
     * so fields. An unknown categoryId yields an empty list.
     */
    @Query("SELECT c.id as caId, so.id as soId, so.name as soName, sc.img_url AS imgUrl FROM " + CategoryDbEntity.TABLE_NAME + " AS c " + "LEFT JOIN " + ScanObjectDbEntity.TABLE_NAME + " AS so ON c." + CategoryDbEntity.ID + "=so." + ScanObjectDbEntity.CATEGORY_ID + " " + "LEFT JOIN " + ScanDbEntity.TABLE_NAME + " AS sc ON sc." + ScanDbEntity.ID + "=(" + "SELECT tmp_sc." + ScanDbEntity.ID + " FROM " + ScanDbEntity.TABLE_NAME + " AS tmp_sc WHERE tmp_sc." + ScanDbEntity.SCAN_OBJECT_ID + "=so." + ScanObjectDbEntity.ID + " " + "ORDER BY tmp_sc." + ScanDbEntity.ID + " DESC LIMIT 1) " + "WHERE c." + CategoryDbEntity.ID + "=:categoryId " + "ORDER BY c." + CategoryDbEntity.ID)
    fun getScanObjectsWithLastScan(categoryId: Int): LiveData<List<ScanObjectAndLastScanDbEntity>>

    @Query("DELETE FROM " + ScanDbEntity.TABLE_NAME + " WHERE _id IN(:idList)")
    fun deleteScans(idList: List<Long>): Int

    /**
     * Newest scans come first by id, with at most limit rows. A negative limit means no limit in
     * SQLite.
     */
    @Query("SELECT *,(c." + ScanObjectDbEntity.NAME + " || ' - ' || a." + ScanDbEntity.NAME + ") AS name " + "FROM " + ScanDbEntity.TABLE_NAME + " AS a " + "LEFT OUTER JOIN " + ScanObjectDbEntity.TABLE_NAME + " AS b ON a." + ScanDbEntity.SCAN_OBJECT_ID + "=b." + ScanObjectDbEntity.ID + " " + "LEFT OUTER JOIN " + CategoryDbEntity.TABLE_NAME + " c ON b." + ScanObjectDbEntity.CATEGORY_ID + "=c." + CategoryDbEntity.ID + " " + "ORDER BY a." + ScanDbEntity.ID + " DESC LIMIT :limit")
    fun getLastScans(limit: Long): LiveData<List<ExtraScanDbEntity>>

    /**
     * Returns a single row: whole-table counts plus the scan count of the scan object with the
     * highest id. With no scan objects there is no row, so the LiveData value is null.
     */
    @Query("SELECT " + "(SELECT COUNT(*) FROM " + ScanDbEntity.TABLE_NAME + ") AS allScansNumber, " + "(SELECT COUNT(*) FROM " + ScanObjectDbEntity.TABLE_NAME + ") AS allScanObjectsNumber, " + "a." + ScanObjectDbEntity.ID + ", " + "a." + ScanObjectDbEntity.CATEGORY_ID + ", " + "a." + ScanObjectDbEntity.NAME + ", " + "COUNT(b." + ScanObjectDbEntity.ID + ") AS scansNumber " + "FROM " + ScanObjectDbEntity.TABLE_NAME + " AS a " + "LEFT OUTER JOIN " + ScanDbEntity.TABLE_NAME + " AS b ON b." + ScanDbEntity.SCAN_OBJECT_ID + "=a." + ScanObjectDbEntity.ID + " " + "GROUP BY a." + ScanObjectDbEntity.ID + " " + "ORDER BY a." + ScanObjectDbEntity.ID + " DESC " + "LIMIT 1")
    fun getStatistic(): LiveData<StatisticDbEntity>

    /**
     * If re-pointing the scan throws, the inserted object is rolled back too. An unknown scanId
     * still keeps the new object and returns its id.
     */
    @Transaction
    fun addNewScanObject(scanObject: ScanObjectDbEntity, scanId: Long): Long {
        val objId = insertScanObject(scanObject)
        updateScanParentId(scanId, objId)
        return objId
    }

    /**
     * Read-modify-write kept in one transaction. When called from addNewScanObject it joins that
     * outer transaction. Returns 0 when the scan does not exist.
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
