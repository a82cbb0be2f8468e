package com.talrerel.osmose.android.adapters.chooser

import android.support.v4.app.Fragment
import com.talrerel.osmose.android.interfaces.controllers.ChooserController
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import com.talrerel.osmose.android.util.recycler.items.AbstractItem

/**
 * The list of a chooser's navigation screen (categories of a section, ...): bound to the chooser's
 * controller while its view lives, it hands the rows picked to the controller's navigation.
 */
abstract class ChooserNavigationBaseAdapter<CONTENT>(fragment: Fragment) :
    AbstractAdapter<AbstractItem<CONTENT, *>>(fragment) {

    /** The controller of the chooser shown, while the view is bound. */
    protected var controller: ChooserController? = null
        private set

    fun bind(controller: ChooserController) {
        this.controller = controller
    }

    fun unbind(controller: ChooserController) {
        if (this.controller === controller) this.controller = null
    }

    /** Shows [items] instead of the rows shown. */
    fun showItems(items: List<AbstractItem<CONTENT, *>>) {
        setItems(items)
    }

    /** The list is shown anew: it stays empty until its rows come. */
    fun onShow() {
        setItems(emptyList())
    }

    /** The rows shown went stale: they are drawn again. */
    fun onHide() {
        refreshItems()
    }
}
