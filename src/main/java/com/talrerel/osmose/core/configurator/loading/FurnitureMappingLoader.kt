package com.talrerel.osmose.core.configurator.loading

import com.talrerel.osmose.core.model.objects.server.Furniture
import io.b.e.e.b.o
import io.reactivex.disposables.Disposable

/**
 * Each call builds a fresh mapper and handler bound to this loader, so they can reach report,
 * furnitures and scope for that run.
 */
class FurnitureMappingLoader(
    val report: CatalogReport,
    val furnitures: io.b.f_2<Furniture>,
    val scope: CatalogReport.ExportScope
) : () -> Disposable {

    override fun invoke(): Disposable {
        val mapper = FurnitureMapper(this)
        io.b.e.b.b_2.a(mapper, "mapper is null")
        io.b.e.b.b_2.a(Int.MAX_VALUE, "maxConcurrency")
        val flowable = io.b.h.a_2.a(o(furnitures, mapper))
        val handler: FurnitureListHandler = FurnitureListHandler(this)
        // Both result callbacks receive this loader rather than the report alone, so they see the
        // same scope.
        val disposable: Disposable = flowable.g().d(handler).a(MappingSuccess(this), MappingFailure(this))
        return disposable
    }
}
