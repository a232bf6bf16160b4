/*
 * Defines the app's Room database over six entity tables at schema version 2 and hands out its
 * DAOs. The companion keeps one process-wide instance, built on first request from the application
 * context. Building registers every migration in Migrations.ALL_MIGRATIONS and a callback that
 * seeds the category table when the database file is first created. Callers get DAOs from
 * getInstance(context) and never construct the database themselves.
 */
package com.pritano.repositories.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.pritano.repositories.db.entities.CategoryDbEntity
import com.pritano.repositories.db.entities.NotificationDbEntity
import com.pritano.repositories.db.entities.ProductDetailDbEntity
import com.pritano.repositories.db.entities.PurchaseDbEntity
import com.pritano.repositories.db.entities.ScanDbEntity
import com.pritano.repositories.db.entities.ScanObjectDbEntity

/**
 * Any schema change needs a higher version plus a matching Migration in ALL_MIGRATIONS. The
 * builder sets no destructive fallback, so Room refuses to open an older file it cannot migrate.
 */
@Database(
    entities = [
        ScanObjectDbEntity::class,
        ScanDbEntity::class,
        NotificationDbEntity::class,
        CategoryDbEntity::class,
        ProductDetailDbEntity::class,
        PurchaseDbEntity::class,
    ],
    version = 2
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun scanDao(): ScanDao

    abstract fun notificationDao(): NotificationDao

    abstract fun categoryDao(): CategoryDao

    abstract fun billingDao(): BillingDao


    companion object {
        /**
         * Volatile makes a finished build visible to every thread that reads the field.
         */
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * Synchronized means only one caller runs the null check and the build, so at most one
         * database object exists. The context matters only on the first call, and only its
         * application context is kept.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): AppDatabase {
            if (instance == null) {
                instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "scans"
                )
                    .addMigrations(*Migrations.ALL_MIGRATIONS)
                    .addCallback(object : Callback() {
                        // Room runs onCreate only when the "scans" file is created, not when a
                        // version 1 file is upgraded, so seeding happens once per fresh install.
                        override fun onCreate(db: SupportSQLiteDatabase) {
                            super.onCreate(db)
                            createCategories(db)
                        }
                    })
                    .build()
            }
            // Not null here, because the branch above assigned it while holding the lock.
            return instance!!
        }

        // Seeds a front and a back category for every category type
        private fun createCategories(db: SupportSQLiteDatabase) {
            val types = listOf(
                CategoryDbEntity.TYPE_HEAD,
                CategoryDbEntity.TYPE_BODY,
                CategoryDbEntity.TYPE_LEFT_ARM,
                CategoryDbEntity.TYPE_RIGHT_ARM,
                CategoryDbEntity.TYPE_LEFT_LEG,
                CategoryDbEntity.TYPE_RIGHT_LEG
            )
            // All twelve inserts (six types, each front and back) commit together. All front rows
            // are inserted before any back row.
            db.beginTransaction()
            types.forEach { insertCategory(db, it, true) }
            types.forEach { insertCategory(db, it, false) }
            db.setTransactionSuccessful()
            db.endTransaction()
        }

        private fun insertCategory(db: SupportSQLiteDatabase, type: Int, front: Boolean) {
            val values = ContentValues().apply {
                put("type", type)
                // The framework binds a Boolean as 1 or 0 in SQLite.
                put("is_front", front)
            }
            // With CONFLICT_IGNORE, a row that breaks a table constraint is skipped instead of
            // throwing, so the seeding transaction still completes.
            db.insert("categories", SQLiteDatabase.CONFLICT_IGNORE, values)
        }
    }
}
