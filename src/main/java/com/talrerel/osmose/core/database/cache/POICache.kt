package com.talrerel.osmose.core.database.cache

import android.database.sqlite.SQLiteDatabase
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import java.util.concurrent.ConcurrentHashMap

/**
 * Points of information of the cache database, read once per catalog and kept in memory until
 * [invalidate].
 */
class POICache(private val db: () -> SQLiteDatabase) {
    private val byCatalog = ConcurrentHashMap<Long, Map<Long, PointOfInformation>>()

    /** The point of information of that id in a catalog, or null. */
    fun poi(catalogId: Long, poiId: Long): PointOfInformation? = byCatalog.getOrPut(catalogId) { load(catalogId) }[poiId]

    /** Forgets what was read (after a sync). */
    fun invalidate() = byCatalog.clear()

    private fun load(catalogId: Long): Map<Long, PointOfInformation> =
        db().rawQuery(
            "SELECT _id, name, description FROM point_of_informations WHERE catalog_id = ? ORDER BY _id",
            arrayOf(catalogId.toString())
        ).use { cursor ->
            val pois = LinkedHashMap<Long, PointOfInformation>()
            while (cursor.moveToNext()) {
                val id = cursor.getLong(0)
                pois[id] = PointOfInformation(id, cursor.getString(1) ?: "", cursor.getString(2) ?: "", emptyList())
            }
            pois
        }

    /** Emits the point of information of that id in a catalog, if there is one, then completes. */
    class PoiOnSubscribe(
        private val cache: POICache,
        private val catalogId: Long,
        private val poiId: Long
    ) : FlowableOnSubscribe<PointOfInformation> {
        override fun subscribe(emitter: FlowableEmitter<PointOfInformation>) {
            try {
                val poi = cache.poi(catalogId, poiId)
                if (poi != null && !emitter.isCancelled) emitter.onNext(poi)
                if (!emitter.isCancelled) emitter.onComplete()
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
    }
}
