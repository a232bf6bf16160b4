/*
 * Room query result holding a scan row plus the scan objects whose id matches its objectId, empty
 * when nothing matches.
 */
package com.pritano.repositories.db.entities

import androidx.room.Embedded
import androidx.room.Relation

class ExtraScanDbEntity {
    @Embedded
    lateinit var scan: ScanDbEntity
    @Relation(entity = ScanObjectDbEntity::class, parentColumn = ScanDbEntity.OBJECT_ID, entityColumn = ScanObjectDbEntity.ID)
    lateinit var scanObjects: List<ScanObjectDbEntity>
}
