/*
 * Base for chooser screens that show a typed adapter in a grid recycler. onCreate builds the
 * adapter from the controller's configuration, and view creation binds it to the controller and
 * configures the recycler. onDestroyView unbinds it before the view goes away. Subclasses supply
 * the adapter through createAdapter. onCreate must run before view creation, because the later
 * calls dereference mAdapter.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.tree

import android.os.Bundle
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import com.talrerel.osmose.android.adapters.chooser.ChooserNavigationBaseAdapter
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder
import com.talrerel.osmose.core.model.objects.runtime.Configuration

abstract class ChooserContentTree_Base<T : ChooserNavigationBaseAdapter<*>>(
    controllerInstanceKey: BaseController.ControllerInstanceKey
) : Chooser_Base(controllerInstanceKey) {

    /**
     * Null until onCreate assigns it.
     */
    protected var mAdapter: T? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAdapter = createAdapter(
            chooserController!!.configuration(),
            isHorizontal
        )
    }

    override fun adapter(): AbstractAdapter<*>? {
        return mAdapter
    }

    protected abstract fun createAdapter(configuration: Configuration, isHorizontal: Boolean): T

    override fun onCreateViewInternal() {
        withViewOnUiThread {
            mAdapter!!.bind(chooserController!!)
            // One row when horizontal, two columns otherwise
            val spanCount = if (isHorizontal) 1 else 2
            // The third argument is 1 xor 0 = 1 when vertical and 1 xor 1 = 0 when horizontal.
            val builder =
                RecyclerBuilder.forGrid(dataRecycler, mAdapter, 1 xor if (isHorizontal) 1 else 0)
                    .setSpanCount(spanCount)
                    .addHeaderDecoration(
                        resources.getDimensionPixelOffset(R.dimen.furniture_part_recyclers_item_margins)
                    )
                    .setEmptyView(emptyView)
                    .setContentListener(this@ChooserContentTree_Base)
            // Stored only inside the UI-thread block, so it is unset until that block runs.
            this@ChooserContentTree_Base.recyclerBuilder = builder
        }
    }

    override fun onDestroyView() {
        // Unbinds from the controller before the superclass tears down the view.
        mAdapter!!.unbind(chooserController!!)
        super.onDestroyView()
    }

    override fun clearList() {
        activity!!.runOnUiThread {
            // The null check lets this run safely before onCreate creates the adapter.
            if (mAdapter != null) {
                mAdapter!!.onShow()
            }
        }
    }

    override fun invalidateItems() {
        activity!!.runOnUiThread {
            if (mAdapter != null) {
                mAdapter!!.onHide()
            }
        }
    }
}
