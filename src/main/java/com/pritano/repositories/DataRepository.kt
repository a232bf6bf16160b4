/*
 * Gathers scan, scan object, category, statistic and notification access over the database DAOs,
 * and forwards blog and article requests to their own repositories. Reads the UI observes come
 * back as LiveData mapped through DbEntityConverter, so each emission turns database rows into
 * domain entities. Writes and deletes are wrapped in Single or Completable, so nothing runs until
 * subscription, on whatever scheduler the caller picks. Scan deletions remove rows first and then
 * the photo files those rows referenced.
 */
package com.pritano.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.pritano.entities.BlogEntity
import com.pritano.entities.NotificationEntity
import com.pritano.entities.ScanEntity
import com.pritano.entities.ScanObjectEntity
import com.pritano.entities.StatisticEntity
import com.pritano.entities.CategoryEntity
import com.pritano.repositories.db.AppDatabase
import com.pritano.repositories.db.DbEntityConverter
import com.pritano.repositories.db.entities.NotificationDbEntity
import com.pritano.utils.FileUtils
import com.google.common.base.Optional
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DataRepository @Inject constructor(
        private val db: AppDatabase,
        private val blogRepository: BlogRepository,
        private val articleRepository: ArticleRepository
) {
    /** Scan Objects **/

    fun getExtraCategories(): LiveData<List<CategoryEntity>> {
        return Transformations.map(db.categoryDao().getAllExtraCategories()){
            it.map(DbEntityConverter::convertToCategoryEntity)
        }
    }

    fun addNewScanObject(categoryId: Int, name: String, scanId: Long): Single<Boolean> {
        return Single.fromCallable {
            // The zero passed here goes to the converter unchanged, together with the category and
            // name.
            val scanObject = DbEntityConverter.convertToScanObjectDbEntity(0, categoryId, name)
            // Any DAO result above zero counts as success, so zero or a negative value yields
            // false.
            db.scanDao().addNewScanObject(scanObject, scanId) > 0
        }

    }

    fun addToPreviousScanObject(scanId: Long, scanObjectId: Long): Single<Boolean> {
        return Single.fromCallable {
            // True when at least one row was updated, so an unknown scanId gives false rather than
            // an error.
            db.scanDao().updateScanParentId(scanId, scanObjectId) > 0
        }
    }

    fun getScanObjectsWithLastScan(categoryId: Int): LiveData<List<ScanObjectEntity>> {
        return Transformations.map(db.scanDao().getScanObjectsWithLastScan(categoryId)){list ->
            list.map { DbEntityConverter.convertToScanObject(it) }
        }
    }

    fun deleteScanObject(scanObjectId: Long): Single<Boolean> {
        return Single.fromCallable {
            // The scans are loaded before deletion because their photoUri values are still needed
            // once the rows are gone.
            val scans = db.scanDao().getScansList(scanObjectId)
            db.scanDao().deleteScans(scans.map { it.id })
            // The map is used only for its side effect of deleting each file, and its result is
            // discarded.
            scans.map { FileUtils.deleteFile(it.photoUri) }
            // The returned flag reflects only the scan object row, not whether its scans or files
            // were removed.
            db.scanDao().deleteScanObject(scanObjectId) > 0
        }
    }

    /** Scans **/

    fun insertScan(scan: ScanEntity, response: String): Single<Long> {
        return Single.fromCallable {
            db.scanDao().insertScan(DbEntityConverter.convertToScanDbEntity(scan, response))
        }
    }

    fun getLastScans(limit: Long): LiveData<List<ScanEntity>> {
        return Transformations.map(db.scanDao().getLastScans(limit)){
            it.map(DbEntityConverter::convertToScan)
        }
    }

    fun getScans(scanObjectId: Long): LiveData<List<ScanEntity>> {
        return Transformations.map(db.scanDao().getScans(scanObjectId)){
            it.map(DbEntityConverter::convertToScan)
        }
    }

    fun getScanObservable(scanId: Long): Observable<Optional<ScanEntity>> {
        return db.scanDao().getScanObservable(scanId)
                .map{
                    // The DAO's Optional is unwrapped to a nullable, converted if present and
                    // rewrapped, so an absent scan stays absent instead of emitting null.
                    Optional.fromNullable(it.orNull()?.let(DbEntityConverter::convertToScan))
                }
    }

    fun deleteTemporaryScans(): Completable {
        return Completable.fromRunnable {
            // Same order as deleteScanObject: fetch, delete the rows by id, then remove each photo
            // file.
            val scans = db.scanDao().getTemporaryScansList()
            db.scanDao().deleteScans(scans.map { it.id })
            scans.forEach {
                FileUtils.deleteFile(it.photoUri)
            }
        }
    }

    /**
     * Runs synchronously on the calling thread, unlike the Single and Completable methods, so
     * callers must keep it off the main thread.
     */
    fun getTemporaryScans(): List<ScanEntity> {
        return db.scanDao().getTemporaryScansList().map(DbEntityConverter::convertToScan)
    }

    fun clearScanTemporaryFlag(scanId: Long): Boolean {
        // Exactly one changed row counts as success; zero or more than one returns false.
        return db.scanDao().clearScanTemporaryFlag(scanId) == 1
    }

    fun deleteScan(scanId: Long): Single<Boolean> {
        return Single.fromCallable{
            // A missing scan returns false at once, without touching any file.
            val scan = db.scanDao().getScan(scanId) ?: return@fromCallable false
            // The photo is deleted only after its row was removed, so a failed row delete leaves
            // the file in place.
            if(db.scanDao().deleteScans(listOf(scanId)) > 0){
                FileUtils.deleteFile(scan.photoUri)
                return@fromCallable true
            }else {
                return@fromCallable false
            }
        }
    }

    fun getStatistic(): LiveData<StatisticEntity> {
        return Transformations.map(db.scanDao().getStatistic()){
            DbEntityConverter.convertToStatistic(it)
        }
    }

    /** Notifications **/

    fun insertNotification(notification: NotificationEntity): Single<Long> {
        return Single.fromCallable {
            val notifyDbEntity = DbEntityConverter.convertToNotificationDbEntity(notification)
            db.notificationDao().insertNotification(notifyDbEntity)
        }
    }

    fun getAllNotifications(): LiveData<List<NotificationEntity>> {
        return Transformations.map(db.notificationDao().getAllNotifications()){
            it.map(DbEntityConverter::convertToNotification)
        }
    }

    fun getFCMNotifications(): LiveData<List<NotificationEntity>> {
        // 2 is the type stored for FCM notifications
        return Transformations.map(db.notificationDao().getNotificationsWithType(NotificationDbEntity.TYPE_FCM)){
            it.map(DbEntityConverter::convertToNotification)
        }
    }

    fun getNotification(notificationId: Long): Single<Optional<NotificationEntity>> {
        return Single.fromCallable{
            val notify = db.notificationDao().getNotification(notificationId)
            // A null row becomes an absent Optional, because an RxJava Single cannot emit null.
            Optional.fromNullable(notify?.let { DbEntityConverter.convertToNotification(it) })
        }
    }

    fun deleteNotification(notificationId: Long): Single<Boolean> {
        return Single.fromCallable {
            db.notificationDao().deleteNotification(notificationId) > 0
        }
    }

    /** Blogs **/

    fun getAllBlogs(): Single<List<BlogEntity>> {
        return blogRepository.getAllBlogs()
    }

    fun getFavoriteBlogs(): Single<List<BlogEntity>>{
        // Filtering happens after all blogs are fetched: with three blogs of which one is
        // favorite, the Single emits a one-item list.
        return getAllBlogs().map {
            it.filter { blog -> blog.favorite }
        }
    }

    fun getBlogContent(id: String): Single<String> {
        return blogRepository.getBlogContent(id)
    }

    /** Articles **/

    fun getArticleContent(name: String): Single<String>{
        return articleRepository.getArticleContent(name)
    }

    fun getShortArticleContent(name: String): Single<String>{
        return articleRepository.getShortArticleContent(name)
    }
}
