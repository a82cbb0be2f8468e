/*
 * Shows the rows of one configuration in a vertical list. onAttach takes the recap controller and
 * the configuration, onCreate builds the adapter from the configuration's furniture and its
 * category, and onCreateView fills the list with items made from the cart rows of the
 * configuration and the recap's project. Each step uses what the one before it set, so they must
 * run in that order. Datasheets open through the configurator UI, and variant changes go to the
 * recap controller.
 */
package com.talrerel.osmose.android.activities.visualization

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import com.talrerel.osmose.android.adapters.RecapAdapter
import com.talrerel.osmose.android.f.selection.DatasheetOpener
import com.talrerel.osmose.android.home.CartRow
import com.talrerel.osmose.android.interfaces.controllers.RecapController
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * The details of one configuration of the recap (its furniture, parts and prices, row by row);
 * a furniture's datasheet opens over the 3D view.
 */
class ToolRecapItem : BaseFragmentKt<ToolRecapItem.RecapItemView>(), DatasheetOpener {
    /**
     * Set in onAttach and cleared in onDetach, so the forced reads in onCreateView and
     * onVariantChanged throw if they run while the fragment is detached.
     */
    private var recap: RecapController? = null
    private lateinit var configuration: Configuration
    private var adapter: RecapAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The controller under targetedController must be a RecapController, or the cast throws.
        recap = baseController()[this.targetedController] as RecapController
        // The arguments must hold the configuration under this key, or this throws.
        configuration = arguments!!.getSerializable(CONFIGURATION_KEY) as Configuration
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val furniture = configuration.furniture()
        adapter = RecapAdapter(this, this, furniture, DataLayer.categoryData().getCategoryOfFurniture(furniture.id()))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.basic_recycler, container, false)
        attachView(view, savedInstanceState)
        setupRecycler(RecyclerBuilder.forVertical(view.findViewById<RecyclerView>(R.id.recycler), adapter))
        // onCreate must have set the adapter already. Each row from the configuration and the
        // recap's project becomes one adapter item, in the same order.
        adapter!!.setItems(CartRow.fromConfiguration(configuration, recap!!.project()).map { adapter!!.createItem(it) })
        return view
    }

    override fun createViewInternal(root: View): RecapItemView = RecapItemView(root)

    override fun onDetach() {
        recap = null
        super.onDetach()
    }

    override fun openDatasheet(configuration: Configuration) {
        Controller.configurator().ui().openDatasheet(configuration)
    }

    override fun onVariantChanged() {
        // Forwarded as is; it throws if the fragment has been detached.
        recap!!.onVariantChanged()
    }

    class RecapItemView internal constructor(root: View) : FragmentViewContent(root) {
        override fun bindViews(savedState: Bundle?) {
        }
    }

    companion object {
        /** The argument holding the configuration shown. */
        const val CONFIGURATION_KEY = "tool_recap_item_configuration_key"
    }
}
