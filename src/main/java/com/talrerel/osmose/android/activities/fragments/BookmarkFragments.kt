/*
 * Shows the bookmarked furnitures in a vertical list and lets the user remove some. onAttach
 * fetches the BookmarksController from the activity and initialises it if needed. onCreate builds
 * the adapter and a multiple-selection RecyclerActionMode around it, and onCreateView attaches the
 * list with an empty view. Each refresh reloads the bookmark ids from DataManager. A long click
 * opens the action mode and selects the row, and the selecting flag keeps later long clicks from
 * opening it again. The remove action passes the selected furnitures to BookmarksHelper.
 */
package com.talrerel.osmose.android.activities.fragments

import android.content.Context
import android.os.Bundle
import android.support.v7.view.ActionMode
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import com.talrerel.osmose.android.adapters.BookmarksAdapter
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.interfaces.controllers.BookmarksController
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.BookmarksHelper
import com.talrerel.osmose.android.util.recycler.RecyclerActionMode
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder
import com.talrerel.osmose.core.app.wiring.ControllerApp
import com.talrerel.osmose.core.database.DataManager
import com.talrerel.osmose.core.model.objects.server.CategoryChild
import com.talrerel.osmose.core.model.objects.server.Furniture
import eu.davidea.flexibleadapter.FlexibleAdapter
import io.reactivex.schedulers.Schedulers

/**
 * The bookmarked furnitures (BOOKMARKS_*): a click opens a furniture in the catalogue, a long click
 * starts a selection whose action takes the selected furnitures out of the bookmarks.
 */
class BookmarkFragments : BaseFragment(), RecyclerActionMode.ActionModeListener {

    /** The rows; made with the fragment. */
    var adapter: BookmarksAdapter? = null
        private set

    /** The selection of rows to take out of the bookmarks. */
    lateinit var actionMode: RecyclerActionMode<BookmarksAdapter.BookmarkItem>
        private set

    private var controller: BookmarksController? = null

    /** True while the selection's action mode is open: a long click then adds to the selection. */
    private var selecting = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Without a key in the arguments, the bookmarks activity's controller is used; the cast
        // throws if the key maps to another kind of controller.
        val key = controllerKey ?: ControllerInstanceKey.BOOKMARKS_IN_ACTIVITY
        controller = (callbacks().getController(key) as BookmarksController).also {
            // Initialised only when not yet ready, in this fragment's mode.
            if (!it.isReady()) {
                it.initController(mode)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rows = BookmarksAdapter(this)
        // Clicks and long clicks reach onRowClicked and onRowLongClicked by adapter position.
        rows.addListener(FlexibleAdapter.OnItemClickListener { _, position -> onRowClicked(position) })
        rows.addListener(FlexibleAdapter.OnItemLongClickListener { position -> onRowLongClicked(position) })
        adapter = rows
        // lateinit, set here so it exists before any row can be clicked.
        actionMode = RecyclerActionMode(rows, this, RecyclerActionMode.SelectionMode.MULTIPLE_SELECTION_ACTION_MODE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_bookmarks, container, false)
        val recycler = view.findViewById<RecyclerView>(R.id.fragment_bookmarks_recycler)
        // adapter is set in onCreate, which runs before onCreateView, so the !! holds.
        val builder = RecyclerBuilder.forVertical(recycler, adapter!!)
        builder.emptyView = view.findViewById(android.R.id.empty)
        // setupRecycler attaches the list, and BaseFragment releases it in onDestroyView.
        setupRecycler(builder)
        return view
    }

    override fun onDetach() {
        // Cleared so later clicks reach no controller; calls on it use ?.
        controller = null
        super.onDetach()
    }

    override fun refresh(vararg refreshables: ControllerApp.Refreshable) {
        // Every refresh reloads all bookmarks, whichever kinds of content are named.
        load()
    }

    /** Loads the bookmarked furnitures, then shows them (LoadFurnituresAction). */
    private fun load() {
        // Only the first emission of ids is taken, read on the io scheduler, then mapped to
        // furnitures.
        val furnitures = DataManager.bookmarks().furnitureIds()
            .take(1)
            .subscribeOn(Schedulers.io())
            .concatMap { ids -> IdsToFurnitures.apply(ArrayList(ids)) }
        // Kept under the LOAD key of subscriptions, which BaseFragment's onDestroy unsubscribes.
        subscriptions.setSubscription(BookmarksSubscription.LOAD, LoadFurnituresAction(this, furnitures, ArrayList()))
    }

    private fun onRowClicked(position: Int): Boolean {
        val item = adapter!!.getItem(position) ?: return false
        // Placeholder rows, and clicks that actionMode.onItemClicked reports as handled, do not
        // open the furniture; false is returned in every case.
        if (item.isPlaceholder || actionMode.onItemClicked(item)) {
            return false
        }
        controller?.onFurnitureClicked(item.content())
        return false
    }

    private fun onRowLongClicked(position: Int) {
        val item = adapter!!.getItem(position) ?: return
        if (item.isPlaceholder) {
            return
        }
        // Only the first long click opens the action mode; later ones, while selecting is true,
        // just add their row.
        if (!selecting) {
            baseActivity.startSupportActionMode(actionMode)
        }
        actionMode.selectItem(item)
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(R.menu.bookmarks_selection, menu)
        // The selection starts, and selecting turns true, only once the action mode is created.
        actionMode.startSelection()
        selecting = true
        return true
    }

    override fun onActionMenuClicked(menuId: Int): Boolean {
        // Any other menu item is left unhandled.
        if (menuId != R.id.menu_bookmarks_remove) {
            return false
        }
        // The content of each selected row; each must be a CategoryChild, or the cast on the next
        // line throws.
        val selected = ArrayList<Any>(actionMode.getSelectedItems().map { it.content() })
        val children = selected.map { it as CategoryChild }.toTypedArray()
        // Removal runs under this fragment's subscriptions; RemoveCallback gets the selected
        // contents and ErrorCallback gets failures.
        BookmarksHelper.removeBookmarks(subscriptions, RemoveCallback(this, ArrayList(selected), selected), ErrorCallback(this)::accept, *children)
        return true
    }

    override fun onDestroyActionMode() {
        // Cleared so the next long click opens a new action mode.
        selecting = false
    }

    private enum class BookmarksSubscription { LOAD }

    /** Makes the fragment. */
    class Builder internal constructor() {
        /** The bookmarks, opening in [mode] (NORMAL in their own screen). */
        fun newInstance(mode: FragmentMode): BookmarkFragments {
            val fragment = BookmarkFragments()
            val args = Bundle()
            // The same key onAttach falls back to when none is given.
            putArgs(args, mode, ControllerInstanceKey.BOOKMARKS_IN_ACTIVITY)
            fragment.arguments = args
            return fragment
        }
    }

    companion object {
        /**
         * JvmField exposes builder to Java as a static field, as in
         * BookmarkFragments.builder.newInstance(mode).
         */
        @JvmField
        val builder = Builder()
    }
}
