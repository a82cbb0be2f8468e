/*
 * Reads the server captures of categories from the cached provider on the computation scheduler
 * and emits them one by one, each built with its catalog and an optional photo.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.google.common.base.Optional
import com.talrerel.osmose.core.datalayer.BaseDataLayer
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers

/** The server captures (room photos) listed in categories. */
class ServerCaptureData(instance: DataLayer) : BaseDataLayer(instance) {

    fun forCategory(category: Category): Flowable<ServerCapture> = fromCategories(listOf(category))

    /** The captures of [categories], in their catalog's capture order; none for no category. */
    fun fromCategories(categories: Collection<Category>): Flowable<ServerCapture> = Flowable.fromCallable {
        val captures = ArrayList<ServerCapture>()
        if (categories.isNotEmpty()) {
            // The order comes from the first category's catalog and is applied to every capture,
            // even when the categories belong to different catalogs.
            val sorting = categories.first().catalog().sorting().serverCaptures
            val result = instance.dataProvider.cached().serverCaptureProvider()
                .resultsFor(Optional.absent(), Optional.of(categories.map { it.id() }.toSet()), sorting)
            try {
                while (result.moveToNext()) {
                    // A null url gives a capture with no photo.
                    val url = result.asStringOrNull(5)
                    captures.add(
                        ServerCapture(
                            result.asLongOrZero(0), instance.catalogData().catalogById(result.asLongOrZero(1)),
                            result.asStringOrEmpty(2), result.asLongOrZero(3),
                            if (url == null) null else Photo(url, url), result.asStringOrEmpty(6)
                        )
                    )
                }
            } finally {
                // The cursor is closed even if building a capture throws.
                result.close()
            }
        }
        // With no categories the list is empty, so the Flowable completes without emitting
        // anything.
        captures
    }.flatMapIterable { it }.subscribeOn(Schedulers.computation())
}
