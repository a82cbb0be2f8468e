package com.talrerel.osmose.android.activities.fragments

import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.functions.Consumer
import java.util.ArrayList

/**
 * Adds a furniture to our furnitures list.
 */
internal class AddFurnitureConsumer
/**
 * My std constructor.
 *
 * @param fragment   calling class.
 * @param furnitures list of [com.talrerel.osmose.core.model.objects.server.Furniture].
 */
    (private val fragment: BookmarkFragments, private val furnitures: ArrayList<Any>) :
    Consumer<Furniture> {

    @Throws(Exception::class)
    override fun accept(furniture: Furniture) {
        // Each emitted furniture is wrapped by the adapter and buffered in the shared list;
        // nothing is shown until RefreshAction runs on completion.
        furnitures.add(fragment.adapter!!.createItem(furniture))
    }
}
