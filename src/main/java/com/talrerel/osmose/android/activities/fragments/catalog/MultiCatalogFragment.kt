/*
 * Fills a container with one child fragment at a time, chosen by tab. onCreate reads the
 * collection argument and any saved tab. onCreateView shows or hides each tab button through
 * isAvailable, sends its clicks to select, and picks the starting tab. select swaps the child
 * fragment and marks the buttons through showSelected. showSelected on its own only sets
 * currentTab and the buttons' selected state, and onSaveInstanceState stores currentTab for the
 * next creation.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talrerel.osmose.android.activities.catalog.FragmentFactory
import com.talrerel.osmose.android.activities.catalog.MultiCatalogView
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import com.talrerel.osmose.android.activities.fragments.BookmarkFragments
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.interfaces.controllers.catalog.MultiCatalogTab
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

/**
 * The catalogue of the 3D view, in tabs: the catalogs, the collection of the furniture the
 * catalogue was opened for (when it was), and the bookmarks (when enabled). The collection opens
 * first when there is one; the tab shown is kept with the saved state.
 */
class MultiCatalogFragment : BaseFragmentKt<MultiCatalogView>() {

    /**
     * Null when the fragment is opened without a collection; isAvailable then hides the COLLECTION
     * button and the default tab falls back to CATALOG.
     */
    private var collectionItem: CatalogItem? = null
    /**
     * Null until a tab is first shown; only showSelected sets it, and onCreate restores it from
     * the saved state.
     */
    private var currentTab: MultiCatalogTab? = null

    override fun createViewInternal(root: View): MultiCatalogView = MultiCatalogView(root)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        collectionItem = arguments?.getSerializable(COLLECTION_ITEM_KEY) as CatalogItem?
        currentTab = savedInstanceState?.getSerializable(TAB_KEY) as MultiCatalogTab?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_multi_catalog, container, false)
        attachView(view, savedInstanceState)
        withView {
            for ((tab, button) in buttons) {
                button.visibility = if (isAvailable(tab)) View.VISIBLE else View.GONE
                button.setOnClickListener { select(tab) }
            }
        }
        // For example, a first opening with a collection and no saved state has currentTab null
        // and collectionItem set, so it starts on COLLECTION; a recreated fragment keeps its saved
        // tab.
        val tab = currentTab ?: if (collectionItem != null) MultiCatalogTab.COLLECTION else MultiCatalogTab.CATALOG
        // After a recreation the child fragment manager has already restored the previous content,
        // so only the buttons are updated; calling select would replace the restored content with
        // a fresh fragment.
        if (childFragmentManager.findFragmentById(R.id.multi_catalog_container) == null) {
            select(tab)
        } else {
            showSelected(tab)
        }
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is written while no tab has been shown, so onCreate then reads null and the
        // default tab is picked again.
        currentTab?.let { outState.putSerializable(TAB_KEY, it) }
    }

    private fun isAvailable(tab: MultiCatalogTab): Boolean = when (tab) {
        MultiCatalogTab.CATALOG -> true
        MultiCatalogTab.COLLECTION -> collectionItem != null
        // Depends on a global configuration flag, not on this fragment's arguments.
        MultiCatalogTab.BOOKMARKS -> ModelConfiguration.enableConfiguratorBookmarks
    }

    /** Shows the content of [tab] in place of the tab shown. */
    private fun select(tab: MultiCatalogTab) {
        // The buttons change at once, while the committed transaction is only scheduled, so the
        // content follows a moment later.
        showSelected(tab)
        childFragmentManager.beginTransaction()
            .replace(R.id.multi_catalog_container, contentOf(tab))
            .commit()
    }

    private fun showSelected(tab: MultiCatalogTab) {
        currentTab = tab
        withView {
            for ((buttonTab, button) in buttons) {
                button.isSelected = buttonTab == tab
            }
        }
    }

    private fun contentOf(tab: MultiCatalogTab): Fragment = when (tab) {
        MultiCatalogTab.CATALOG -> FragmentFactory.newInstance(
            0, ControllerInstanceKey.CATALOG_IN_VISUALIZATION,
            CatalogItem(null, null, CatalogItem.CatalogItemType.CATALOGS)
        )
        MultiCatalogTab.COLLECTION -> FragmentFactory.newInstance(
            0, ControllerInstanceKey.COLLECTION_IN_VISUALIZATION, collectionItem!!
        )
        MultiCatalogTab.BOOKMARKS -> BookmarkFragments().apply {
            arguments = Bundle().also {
                BaseFragment.putArgs(it, BaseFragment.FragmentMode.NORMAL, ControllerInstanceKey.BOOKMARKS_IN_VISUALIZATION)
            }
        }
    }

    companion object {
        /** The argument holding the collection to show in its tab (a [CatalogItem]). */
        const val COLLECTION_ITEM_KEY = "COLLECTION_ITEM_KEY"
        private const val TAB_KEY = "MultiCatalogFragment.tab"
    }
}
