/*
 * Lifts each looked-up POI into a present Guava Optional, the type the UI selection callback
 * takes.
 */
package com.talrerel.osmose.core.configurator

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import io.reactivex.functions.Function

/** Wrap the [PointOfInformation] in an [Optional]. */
internal class PoiInfoOptionalWrapper : Function<PointOfInformation, Optional<PointOfInformation>> {
    override fun apply(it: PointOfInformation): Optional<PointOfInformation> = Optional.of(it)

    /**
     * It holds no state, so one shared instance serves every stream.
     */
    companion object {
        /** Exposed singleton. */
        val instance = PoiInfoOptionalWrapper()
    }
}
