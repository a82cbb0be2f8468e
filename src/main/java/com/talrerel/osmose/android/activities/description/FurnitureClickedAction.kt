/*
 * Turns a view click into the catalog controller's clicked event for this furniture item; the
 * clicked view itself is not used.
 */
package com.talrerel.osmose.android.activities.description

import android.view.View
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.osmose.core.model.objects.server.Furniture

class FurnitureClickedAction(
    private val catalogController: CatalogController,
    private val furniture: Furniture
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        catalogController.onFurnitureClicked(furniture)
    }
}
