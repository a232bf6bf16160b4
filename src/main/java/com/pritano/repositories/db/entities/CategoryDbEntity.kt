/*
 * Room entity for body-area categories, where each row holds a generated id, a type code and a
 * front-side flag. The companion holds the column names used by queries plus the six type codes.
 */
package com.pritano.repositories.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = CategoryDbEntity.TABLE_NAME)
data class CategoryDbEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID)
    var id: Int,

    @ColumnInfo(name = TYPE)
    val type: Int,

    @ColumnInfo(name = IS_FRONT)
    val isFront: Boolean) {
    companion object {
        const val TABLE_NAME = "categories"

        const val ID = "_id"

        const val TYPE = "type"

        const val IS_FRONT = "is_front"

        const val TYPE_HEAD = 1
        const val TYPE_BODY = 2
        const val TYPE_LEFT_ARM = 3
        const val TYPE_RIGHT_ARM = 4
        const val TYPE_LEFT_LEG = 5
        const val TYPE_RIGHT_LEG = 6
    }
}
