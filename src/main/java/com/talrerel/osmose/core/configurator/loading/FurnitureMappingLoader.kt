/*
 * Maps each supplied furniture through FurnitureMapper and hands the collected list to
 * FurnitureListHandler. Each helper receives this loader and its public report, furnitures and
 * scope.
 */
package com.talrerel.osmose.core.configurator.loading

import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.disposables.Disposable

class FurnitureMappingLoader(
    val report: CatalogReport,
    val furnitures: io.reactivex.Flowable<Furniture>,
    val scope: CatalogReport.ExportScope
) : () -> Disposable {

    override fun invoke(): Disposable {
        val mapper = FurnitureMapper(this)
        val flowable = furnitures.flatMapSingle(mapper)
        val handler: FurnitureListHandler = FurnitureListHandler(this)
        // toList emits only after every mapping single succeeds, so the handler runs once on the
        // complete list, and any error goes to MappingFailure.
        val disposable: Disposable = flowable.toList().map(handler).subscribe(MappingSuccess(this), MappingFailure(this))
        return disposable
    }
}
