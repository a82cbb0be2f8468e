/*
 * Turns a list of ids into a Flowable of furnitures by passing them to the data layer, as a
 * stateless RxJava mapping function.
 */
package com.talrerel.osmose.android.activities.fragments

import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.datalayer.DataLayer.CaptureServiceFactory
import io.reactivex.Flowable
import io.reactivex.functions.Function

/**
 * Converts a list of ids into a [Flowable] of furnitures.
 */
internal object IdsToFurnitures : Function<MutableList<Long>, Flowable<Furniture>> {
    @Throws(Exception::class)
    override fun apply(ids: MutableList<Long>): Flowable<Furniture> {
        // The data layer is fetched from the factory on every call, not kept.
        return CaptureServiceFactory.dataLayer().furnituresFor(ids)
    }
}
