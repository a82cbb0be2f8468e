package com.talrerel.osmose.android.activities.home

import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.functions.Consumer

/**
 * Keeps each furniture that [subscription] loads with the home's loaded furnitures.
 */
internal class FurnituresLoaded(private val subscription: LoadFurnituresSubscription) : Consumer<Furniture> {
    override fun accept(furniture: Furniture) {
        subscription.furnitures.add(furniture)
    }
}
