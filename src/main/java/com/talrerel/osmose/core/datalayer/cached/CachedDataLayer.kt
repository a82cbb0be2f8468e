package com.talrerel.osmose.core.datalayer.cached

import com.google.common.base.Optional
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.server.Catalog
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

/** The downloaded catalogue (the cache) of the data layer: its catalogs. */
class CachedDataLayer(private val dataLayer: DataLayer) {

    /**
     * The catalogs, the default one first; when [searchableOnly], only those whose furnitures can
     * be searched (the catalogs offered to pick where to search).
     */
    fun catalogs(searchableOnly: Boolean): List<Catalog> {
        val catalogs = dataLayer.catalogData().catalogs(false)
        return if (searchableOnly) catalogs.filter { dataLayer.hasSearchableContent(Optional.of(it)) } else catalogs
    }

    /** Emits the catalogs of [layer] (only the searchable ones when [filtered]), then completes. */
    class CatalogOnSubscribe(private val layer: CachedDataLayer, private val filtered: Boolean) : FlowableOnSubscribe<Catalog> {
        override fun subscribe(emitter: FlowableEmitter<Catalog>) {
            try {
                for (catalog in layer.catalogs(filtered)) {
                    if (emitter.isCancelled) return
                    emitter.onNext(catalog)
                }
                emitter.onComplete()
            } catch (e: Exception) {
                emitter.tryOnError(e)
            }
        }
    }
}
