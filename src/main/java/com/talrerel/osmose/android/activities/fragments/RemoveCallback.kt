package com.talrerel.osmose.android.activities.fragments

import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.CroutonBuilder
import com.talrerel.osmose.android.util.recycler.RecyclerActionMode
import com.talrerel.osmose.core.utils.functions.Callback

/**
 * Remove the selected items from the list and show a crouton from the UI.
 */
internal class RemoveCallback
/**
 * My std constructor.
 *
 * @param fragment        calling [android.app.Fragment].
 * @param furnitures      List of [com.talrerel.osmose.core.model.objects.server.Furniture] that will be removed from the list.
 * @param selectedObjects List of selected [Object] into the [android.support.v7.widget.RecyclerView].
 */
    (
    private val fragment: BookmarkFragments,
    private val furnitures: List<Any>,
    private val selectedObjects: ArrayList<Any>
) : Callback<Boolean> {

    // The boolean result is ignored; the removal runs whenever this is called.
    public override fun call(pBooleen: Boolean) {
        fragment.actionMode.closeActionMode()
        fragment.adapter!!.removeItems(furnitures)
        // Plural only when more than one object was selected; zero or one uses the singular text.
        // The count comes from the selection, not the removed list.
        val words: Int = if (selectedObjects.size > 1) {
            R.string.products_removed
        } else {
            R.string.product_removed
        }
        fragment.activityInterface.showCrouton(
            CroutonBuilder.create().withText(fragment.getString(words)).getConfig()
        )
    }

}
