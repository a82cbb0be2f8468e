package com.talrerel.osmose.android.activities.fragments

import com.talrerel.osmose.android.activities.fragments.BaseFragment.FragmentMode
import io.reactivex.functions.Action
import java.util.ArrayList

/**
 * Add a footer to the list if it's not empty, and show it in the UI.
 */
internal class RefreshAction
/**
 * My std constructor.
 *
 * @param fragment   the [android.app.Fragment] calling this class.
 * @param furnitures A list of [com.talrerel.osmose.core.model.objects.server.Furniture].
 */
    (
    private val fragment: BookmarkFragments,
    private val furnitures: ArrayList<Any>
) : Action {

    @Throws(Exception::class)
    override fun run() {
        // Clearing first means each completed load replaces the shown items instead of appending
        // to them.
        fragment.adapter!!.clear()
        // The footer goes last, and only when there are items in NORMAL mode.
        if (!furnitures.isEmpty() && fragment.mode === FragmentMode.NORMAL) {
            furnitures.add(
                fragment.adapter!!.createFooter(fragment.activityInterface.currentCategory())
            )
        }
        fragment.adapter!!.setItems(furnitures)
    }
}
