/*
 * Shows a recap controller's configurations as a vertical list and passes the user's clicks and
 * check changes back to that controller. On attach it fetches the controller stored under
 * targetedController and calls load(). onCreate builds a ConfigurationAdapter with this fragment
 * as both listeners, and onCreateView puts that adapter into the recycler. Each refresh that
 * shouldRefresh accepts rebuilds every item from the controller's (configuration, selected) pairs.
 * The controller reference is held only between onAttach and onDetach.
 */
package com.talrerel.osmose.android.activities.visualization

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.common.collect.Lists
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import com.talrerel.osmose.android.adapters.ConfigurationAdapter
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.interfaces.controllers.RecapController
import com.talrerel.osmose.android.f.selection.OnConfigurationChecked
import com.talrerel.osmose.android.f.selection.OnConfigurationClicked
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.core.app.wiring.ControllerApp.Refreshable
import com.talrerel.osmose.core.style.PhotoStyle
import com.talrerel.osmose.core.model.objects.runtime.Configuration

class ToolRecapList : BaseFragmentKt<ToolRecapList.RecapListView>(), OnConfigurationClicked, OnConfigurationChecked {
    private var recap: RecapController? = null
    private var mAdapter: ConfigurationAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The key is this fragment's targetedController, and every later call relies on the result
        // being a RecapController.
        recap = baseController()[this.targetedController] as RecapController
        if (recap == null) {
            throw ClassCastException("${activity!!.localClassName} must implement RecapController")
        }
        // Loading here, before onCreate and onStart, gives the first refresh in onStart data to
        // read from configurations().
        recap!!.load()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The third argument is false only for RECAP_PROJECT and true for every other key.
        mAdapter = ConfigurationAdapter(
            this,
            PhotoStyle.CENTER_CROP,
            this.targetedController != BaseController.ControllerInstanceKey.RECAP_PROJECT
        )
        mAdapter!!.setOnConfigurationChecked(this)
        mAdapter!!.setOnConfigurationClicked(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.basic_recycler, container, false)
        attachView(view, savedInstanceState)
        val recycler = view.findViewById(R.id.recycler) as RecyclerView
        recycler.setHasFixedSize(true)
        val builder = RecyclerBuilder.forVertical(recycler, mAdapter)
        setupRecycler(builder)
        return view
    }

    override fun onStart() {
        super.onStart()
        // Passes no refreshables, so shouldRefresh(null) alone decides whether the list is rebuilt
        // on each start.
        refreshContent()
    }

    override fun createViewInternal(root: View): RecapListView {
        return RecapListView(root)
    }

    override fun refreshContent(vararg refreshables: Refreshable) {
        super.refreshContent(*refreshables)

        if (BaseActivity.helpers.shouldRefresh(null, *refreshables)) {

            // The list is presized to the configuration count, so three configurations give a
            // capacity of three, filled in the controller's order.
            val items = Lists.newArrayListWithCapacity<ConfigurationAdapter.ConfigurationItem>(recap!!.configurations().size)

            for ((configuration, selected) in recap!!.configurations()) {
                items.add(mAdapter!!.createItem(configuration, selected))
            }
            // Assigning a new list replaces the adapter's contents as a whole instead of updating
            // items in place.
            mAdapter!!.items = items
        }
    }

    override fun onDetach() {
        // The controller is dropped at detach, and onAttach fetches it again on the next attach.
        recap = null
        super.onDetach()
    }

    class RecapListView internal constructor(root: View) : FragmentViewContent(root) {
        override fun bindViews(savedState: Bundle?) {

        }
    }

    override fun onConfigurationClicked(config: Configuration) {
        // Forwards the adapter's callback unchanged, because onCreate registered this fragment as
        // the listener.
        recap!!.configurationClicked(config)
    }

    override fun onConfigurationCheckChanged(config: Configuration, newValue: Boolean) {
         recap!!.configurationCheckChanged(config, newValue)
    }

    companion object {
    }

}
