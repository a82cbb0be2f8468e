package com.talrerel.osmose.core.datalayer.cached

import com.google.common.base.Optional
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.Single

/**
 * Moves through the furnitures as the catalogue lists them: the displayable furnitures of a
 * furniture's category (rooms left out), in the category's order.
 */
object DataSnapshot {
    /**
     * The furniture [offset] places after [furniture] in its category (before it when negative).
     * The list wraps around: the next of the last is the first. A furniture outside any category,
     * or not listed in it, gives itself.
     */
    @JvmStatic
    fun navigate(furniture: Furniture, offset: Int): Single<Furniture> = Single.defer {
        val category = DataLayer.categories().getCategoryOfFurniture(furniture.id())
        if (category == null) {
            Single.just(furniture)
        } else {
            DataLayer.furnitures().furnituresOfCategory(
                category,
                Optional.absent<ParametricInformation>(),
                FurnitureData.DisplayableRule.ONLY_DISPLAYABLE,
                FurnitureData.RoomRule.EXCLUDE_ROOMS
            ).toList().map { furnitures -> neighbour(furnitures, furniture, offset) }
        }
    }

    /** The item [offset] places from [current] in [items], wrapping around; [current] when absent. */
    @JvmStatic
    fun neighbour(items: List<Furniture>, current: Furniture, offset: Int): Furniture {
        val index = items.indexOfFirst { it.id() == current.id() }
        if (index < 0) return current
        return items[Math.floorMod(index + offset, items.size)]
    }
}
