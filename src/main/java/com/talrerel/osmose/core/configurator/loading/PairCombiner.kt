/*
 * Stateless combiner that pairs a part list with its prepared 3D data, keeping argument order so
 * the parts become the first element and the data the second.
 */
package com.talrerel.osmose.core.configurator.loading

import com.talrerel.osmose.core.controller.utils.models.Prepared3dData
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.functions.BiFunction

internal object PairCombiner : BiFunction<List<FurniturePart>, Prepared3dData, Pair<List<FurniturePart>, Prepared3dData>> {
    override fun apply(
        parts: List<FurniturePart>,
        data: Prepared3dData
    ): Pair<List<FurniturePart>, Prepared3dData> = Pair(parts, data)
}
