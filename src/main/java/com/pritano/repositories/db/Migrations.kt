/*
 * Holds Room's schema migrations, handed to the database builder as one array. Version 1 to 2 adds
 * a temporary column to scans, and its default makes existing scans non-temporary.
 */
package com.pritano.repositories.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object Migrations {

    private val MIGRATION_1_2 = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL(
                "ALTER TABLE scans \n                ADD COLUMN temporary INTEGER NOT NULL DEFAULT(0)"
            )
        }
    }

    /**
     * Every migration must be listed here, or the builder never sees it.
     */
    val ALL_MIGRATIONS: Array<Migration> = arrayOf(
        MIGRATION_1_2
    )
}
