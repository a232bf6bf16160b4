/*
 * Room query result pairing one category row with every scan object whose category id equals that
 * category's id.
 */
package com.pritano.repositories.db.entities

import androidx.room.Embedded
import androidx.room.Relation

class ExtraCategoryDbEntity {
    @Embedded
    lateinit var category: CategoryDbEntity

    @Relation(entity = ScanObjectDbEntity::class, parentColumn = CategoryDbEntity.ID, entityColumn = ScanObjectDbEntity.CATEGORY_ID)
    lateinit var scanObjects: List<ScanObjectDbEntity>
}
