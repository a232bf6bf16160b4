/*
 * Gives screens one shared access point to scans, scan objects, notifications, statistics and blog
 * or article content, forwarding every call unchanged to DataRepository. Being a Singleton, the
 * same instance and its repository are handed to every injection site. initialize observes four of
 * the repository queries once each, so their data are requested before a screen needs them.
 */
package com.pritano.models

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.pritano.entities.NotificationEntity
import com.pritano.entities.ScanEntity
import com.pritano.repositories.DataRepository
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DataViewModel @Inject constructor(
    private val dataRepository: DataRepository,
) : ViewModel() {
    interface Provider {
        fun provideDataViewModel(): DataViewModel
    }

    fun getExtraCategories() = dataRepository.getExtraCategories()

    fun addNewScanObject(categoryId: Int, name: String, scanId: Long) =
        dataRepository.addNewScanObject(categoryId, name, scanId)

    fun addToPreviousScanObject(scanId: Long, scanObjectId: Long) =
        dataRepository.addToPreviousScanObject(scanId, scanObjectId)

    fun getScanObjectsWithLastScan(categoryId: Int) =
        dataRepository.getScanObjectsWithLastScan(categoryId)

    fun deleteScanObject(scanObjectId: Long) =
        dataRepository.deleteScanObject(scanObjectId)

    /**
     * Defaults to the 20 most recent scans; initialize relies on this default.
     */
    fun getLastScans(limit: Long = 20) =
        dataRepository.getLastScans(limit)

    fun getScans(scanObjectId: Long) =
        dataRepository.getScans(scanObjectId)

    fun getScanObservable(scanId: Long) =
        dataRepository.getScanObservable(scanId)

    fun insertScan(scan: ScanEntity, response: String) =
        dataRepository.insertScan(scan, response)

    fun deleteTemporaryScans() =
        dataRepository.deleteTemporaryScans()

    fun deleteScan(scanId: Long) =
        dataRepository.deleteScan(scanId)

    fun getStatistic() =
        dataRepository.getStatistic()

    fun insertNotification(notification: NotificationEntity) =
        dataRepository.insertNotification(notification)

    fun getAllNotifications() =
        dataRepository.getAllNotifications()

    fun getFCMNotifications() =
        dataRepository.getFCMNotifications()

    fun getNotification(notificationId: Long) =
        dataRepository.getNotification(notificationId)

    fun deleteNotification(notificationId: Long) =
        dataRepository.deleteNotification(notificationId)

    fun getAllBlogs() =
        dataRepository.getAllBlogs()

    fun getFavoriteBlogs() =
        dataRepository.getFavoriteBlogs()

    fun getBlogContent(id: String) =
        dataRepository.getBlogContent(id)

    fun getArticleContent(name: String) =
        dataRepository.getArticleContent(name)

    fun getShortArticleContent(name: String) =
        dataRepository.getShortArticleContent(name)

    /**
     * Each query is observed once with an empty callback tied to the owner's lifecycle, so only
     * the loading matters, not the values delivered. The four calls do not depend on one another.
     */
    fun initialize(owner: LifecycleOwner) {
        getExtraCategories().observeOnce(owner) {}
        getLastScans().observeOnce(owner) {}
        getStatistic().observeOnce(owner) {}
        getAllNotifications().observeOnce(owner) {}
    }
}
