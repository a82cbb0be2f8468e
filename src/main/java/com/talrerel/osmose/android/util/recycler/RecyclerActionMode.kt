/*
 * Ties item selection in an AbstractAdapter to an optional support-library ActionMode, following
 * the SelectionMode fixed at construction. Clicks and programmatic selections go through
 * onItemClicked and selectItem, which toggle adapter positions. In MULTIPLE_SELECTION_ACTION_MODE
 * they also keep the action mode title equal to the selected count, and finish the mode once
 * nothing is selected. As an ActionMode.Callback, the class stores the mode and marks it OPENED on
 * creation. On destruction it forwards to the listener, clears selection and resets the adapter's
 * selection mode. Action-mode clicks are consumed only after onCreateActionMode has run.
 */
package com.talrerel.osmose.android.util.recycler

import android.support.v7.view.ActionMode
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.android.util.recycler.items.AbstractItem as BaseItem

/**
 * The adapter is the single source of selection state; this class keeps none of its own beyond the
 * action mode handle and its open or closed flag.
 */
class RecyclerActionMode<I : BaseItem<*, *>>(
    private val adapter: AbstractAdapter<I>,
    listener: ActionModeListener?,
    private val mode: SelectionMode
) : ActionMode.Callback {

    /**
     * Present only between a successful onCreateActionMode and onDestroyActionMode.
     */
    private var actionMode: Optional<ActionMode> = Optional.absent()
    private var listener = Optional.fromNullable(listener)
    /**
     * Gates the action-mode branches of onItemClicked, selectItem and closeActionMode; it becomes
     * OPENED only when the listener is absent or accepts creation.
     */
    private var actionModeState = ActionModeState.CLOSED

    enum class SelectionMode {
        /**
         * No action mode selection is done
         */
        NONE,
        SINGLE_SELECTION,
        MULTIPLE_SELECTION,
        MULTIPLE_SELECTION_ACTION_MODE
    }

    private enum class ActionModeState {
        CLOSED, OPENED
    }

    interface ActionModeListener {
        fun onDestroyActionMode()

        fun onCreateActionMode(
            mode: ActionMode,
            menu: Menu
        ): Boolean

        fun onActionMenuClicked(menuId: Int): Boolean
    }

    constructor(adapter: AbstractAdapter<I>, mode: SelectionMode) : this(adapter, null, mode)

    /**
     * Re-read from the adapter on every access, so a value captured in a local does not follow
     * later select or deselect calls.
     */
    private val selectedItemsPositions: List<Int>
        get() = adapter.selectedItemsPositions

    /**
     * The result is a new list in the adapter's position order, sized to the current selected
     * count.
     */
    fun getSelectedItems(): List<I> {
        val selectedItems = Lists.newArrayListWithCapacity<I>(adapter.selectedItemCount)
        for (position in selectedItemsPositions) {
            selectedItems.add(adapter.getItem(position))
        }
        return selectedItems
    }

    /**
     * Toggles the selection at the given position, starting or ending the selection mode when needed.
     */
    private fun deselectItem(
        item: I,
        position: Int = adapter.indexOf(item)
    ) {
        val itemPositions = selectedItemsPositions
        // Outside MULTIPLE_SELECTION_ACTION_MODE the adapter selection mode follows the selection.
        // For example, in MULTIPLE_SELECTION a click on position 4 with nothing selected sets mode
        // 2 and then selects 4. A second click on 4 while it is the only selection sets mode 0 and
        // then deselects it.
        if (mode != SelectionMode.MULTIPLE_SELECTION_ACTION_MODE) {
            if (itemPositions.isEmpty()) {
                startSelection()
            } else if (itemPositions.size == 1 && itemPositions.contains(position)) {
                endSelection()
            }
        }
        // The adapter mode switch above happens before the position is flipped.
        if (adapter.isSelected(position)) {
            adapter.deselect(position)
        } else {
            adapter.select(position)
        }
    }

    /**
     * Selects an item if it is not selected yet, does nothing otherwise.
     */
    private fun toggleInternal(item: I) {
        // Goes through deselectItem so that selecting the first item also starts the adapter
        // selection mode.
        val position = adapter.indexOf(item)
        if (!adapter.isSelected(position)) {
            deselectItem(item, position)
            adapter.select(position)
        }
    }

    /**
     * Unselect all modules.
     *
     * @return True if there were items selected, false otherwise.
     */
    fun unselectAll(): Boolean {
        if (adapter.selectedItemCount > 0) {
            adapter.clearSelection()
            return true
        }
        return false
    }

    /**
     * Select all items.
     *
     * @return True if items not selected have been selected, false otherwise.
     */
    fun selectAll(): Boolean {
        // Selection is attempted only when the selected count differs from selectableCount, so a
        // full selection returns false without touching the adapter.
        if (adapter.selectedItemCount != adapter.selectableCount) {
            adapter.selectGivenOnly()
            return true
        }
        return false
    }

    /**
     * Register an item click in action mode.
     *
     * @return True if the click is consumed, false otherwise.
     */
    fun onItemClicked(item: I): Boolean {
        return when (mode) {
            // When the action mode is closed the click is not consumed, leaving the caller to
            // handle it as a normal click.
            SelectionMode.MULTIPLE_SELECTION_ACTION_MODE -> if (actionModeState == ActionModeState.OPENED) {
                deselectItem(item)
                if (adapter.selectedItemCount > 0) {
                    updateActionTitle()
                } else if (actionMode.isPresent) {
                    actionMode.get().finish()
                }
                true
            } else {
                false
            }
            // In these modes the selection changes but the click is reported as not consumed.
            SelectionMode.MULTIPLE_SELECTION -> {
                deselectItem(item)
                false
            }
            SelectionMode.SINGLE_SELECTION -> {
                toggleInternal(item)
                false
            }
            SelectionMode.NONE -> false
        }
    }

    /**
     * Method to help controlling action mode.
     *
     *
     * A close perform the following actions:
     *
     *  * Clean selected items
     *  * If an action mode was opened, it closes.
     */
    fun closeActionMode() {
        // In MULTIPLE_SELECTION_ACTION_MODE nothing happens while the mode is closed. In every
        // other mode the selection is always cleared.
        when (mode) {
            SelectionMode.MULTIPLE_SELECTION_ACTION_MODE -> if (actionModeState == ActionModeState.OPENED) {
                unselectAll()
                if (actionMode.isPresent) {
                    actionMode.get().finish()
                }
            }
            else -> unselectAll()
        }
    }

    /**
     * Select an item in the adapter and register the click.
     */
    fun selectItem(item: I) {
        when (mode) {
            // Unlike onItemClicked, this can only add a selection; an already selected item is
            // left as it is. The count is still rechecked to refresh the title.
            SelectionMode.MULTIPLE_SELECTION_ACTION_MODE -> when (actionModeState) {
                ActionModeState.OPENED -> {
                    toggleInternal(item)
                    if (adapter.selectedItemCount > 0) {
                        updateActionTitle()
                    } else if (actionMode.isPresent) {
                        actionMode.get().finish()
                    }
                }
                ActionModeState.CLOSED -> Log.e(
                    TAG,
                    "Cannot select item : MultipleSelection not opened."
                )
            }
            SelectionMode.MULTIPLE_SELECTION, SelectionMode.SINGLE_SELECTION -> toggleInternal(item)
            SelectionMode.NONE -> Log.e(TAG, "Cannot select item : no action mode selected.")
        }
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        // A listener returning false vetoes creation; the selection is cleared, and the state
        // stays CLOSED with no stored mode.
        return if (listener.isPresent && listener.get().onCreateActionMode(mode, menu).not()) {
            unselectAll()
            false
        } else {
            actionMode = Optional.of(mode)
            actionModeState = ActionModeState.OPENED
            updateActionTitle()
            true
        }
    }

    /**
     * Without a listener every menu click is reported as unhandled.
     */
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        return listener.isPresent && listener.get().onActionMenuClicked(item.itemId)
    }

    /**
     * Runs both when the user dismisses the mode and after finish() is called from this class. In
     * both cases it clears selection, sets the adapter mode to 0 and drops the stored handle.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        if (listener.isPresent) {
            listener.get().onDestroyActionMode()
        }
        unselectAll()
        endSelection()
        actionModeState = ActionModeState.CLOSED
        actionMode = Optional.absent()
    }

    /**
     * Returning false tells the framework the menu was not changed.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

    /**
     * The title is the plain selected count, e.g. "3"; it does nothing when no action mode is
     * stored.
     */
    fun updateActionTitle() {
        if (actionMode.isPresent) {
            actionMode.get().title = adapter.selectedItemCount.toString()
        }
    }

    fun startSelection() {
        // Adapter selection modes: 0 none, 1 single, 2 multiple.
        when (mode) {
            SelectionMode.SINGLE_SELECTION -> adapter.setSelectionMode(1)
            SelectionMode.MULTIPLE_SELECTION, SelectionMode.MULTIPLE_SELECTION_ACTION_MODE -> adapter.setSelectionMode(
                2
            )
            // Callers must not start a selection when the mode is NONE, since this throws.
            SelectionMode.NONE -> throw IllegalArgumentException("Cannot start selection : no action mode selected")
        }
    }

    private fun endSelection() {
        adapter.setSelectionMode(0)
    }

    /**
     * Sets the selection to exactly the given items.
     *
     * @return True if the selection changed.
     */
    fun setSelection(items: List<I>): Boolean {
        val updatedPositions = ArrayList<Int>()
        // This snapshot is taken before any changes, so it holds the positions selected on entry.
        val previouslySelectedItemPositions = selectedItemsPositions
        val newlySelectedItemPositions = Lists.newArrayList<Int>()
        for (item in items) {
            val position = adapter.indexOf(item)
            // Items that indexOf reports as negative (not in the adapter) are skipped rather than
            // failing.
            if (position >= 0) {
                newlySelectedItemPositions.add(position)
            }
        }

        // Find items that should be unselected.
        val itemsPreviouslySelectedThatAreNotSelectedNow =
            ArrayList<Int>().apply {
                // Set difference of old minus new. For example, with old {1, 3} and new {3, 5}
                // this yields {1}.
                addAll(previouslySelectedItemPositions)
                removeAll(newlySelectedItemPositions)
            }
        for (position in itemsPreviouslySelectedThatAreNotSelectedNow) {
            if (adapter.isSelected(position)) {
                // This is a known selection index that is not selected anymore.
                adapter.deselect(position)
                updatedPositions.add(position)
            }
        }

        // Find items that should be selected.
        for (newlySelectedItemPosition in newlySelectedItemPositions) {
            // Positions that are new and not yet selected, such as 5 in that example, are recorded
            // for the final pass.
            if (adapter.isSelected(newlySelectedItemPosition).not()) {
                adapter.deselect(newlySelectedItemPosition)
                updatedPositions.add(newlySelectedItemPosition)
            }
        }

        // Update all selection.
        for (position in updatedPositions) {
            // Only recorded positions in the new list get selected here, so 5 is selected and 1
            // stays deselected.
            if (newlySelectedItemPositions.contains(position)) {
                adapter.select(position)
            }
        }
        // Returns true when any position was deselected or newly selected; an identical selection
        // returns false.
        return updatedPositions.isNotEmpty()
    }

    companion object {
        /**
         * Log tag used by selectItem when a selection is refused.
         */
        private val TAG = RecyclerActionMode::class.java.simpleName
    }
}
