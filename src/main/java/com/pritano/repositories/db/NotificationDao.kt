/*
 * Room DAO for notification rows. Both list queries return LiveData that refreshes after writes.
 * getNotification returns null for a missing id, deleteNotification returns the number of rows
 * removed (0 when the id is absent), and insertNotification returns the new row id.
 */
package com.pritano.repositories.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.pritano.repositories.db.entities.NotificationDbEntity

@Dao
interface NotificationDao {

    @Query("SELECT * FROM ${NotificationDbEntity.TABLE_NAME}")
    fun getAllNotifications(): LiveData<List<NotificationDbEntity>>

    @Query("SELECT * FROM ${NotificationDbEntity.TABLE_NAME} WHERE ${NotificationDbEntity.ID} = :id")
    fun getNotification(id: Long): NotificationDbEntity?

    @Query("SELECT * FROM ${NotificationDbEntity.TABLE_NAME} WHERE type = :type")
    fun getNotificationsWithType(type: Int): LiveData<List<NotificationDbEntity>>

    /**
     * Returns 0 when no notification has this id.
     */
    @Query("DELETE FROM ${NotificationDbEntity.TABLE_NAME} WHERE ${NotificationDbEntity.ID} = :id")
    fun deleteNotification(id: Long): Int

    /**
     * Returns the new row id; a primary key that already exists aborts the insert with an
     * exception.
     */
    @Insert
    fun insertNotification(notification: NotificationDbEntity): Long
}
