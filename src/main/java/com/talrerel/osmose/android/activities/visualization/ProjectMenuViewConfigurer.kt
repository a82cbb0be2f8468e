/*
 * Fills a project menu view when invoked. It sets the grid's column count and title, prepares the
 * project form fields with their name and suggestions, then builds the action buttons that match
 * the fragment's current mode. Every button is created through createButton on the same grid
 * layout and then given a click listener. Some listeners receive this configurer so they can reach
 * the fragment, while others are shared singleton objects. After the buttons are built, it sets
 * the eraser's enabled state, initializes the back-to-3D button and adds a recap child fragment.
 */
package com.talrerel.osmose.android.activities.visualization

import android.view.LayoutInflater
import android.view.View
import com.talrerel.osmose.android.activities.VisualizationActivity
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.ProjectFormUtils
import com.talrerel.osmose.android.util.ProjectFormUtils.ProjectField
import com.talrerel.osmose.android.util.calibration.CalibrationHolder
import com.talrerel.osmose.android.activities.visualization.RecapFragment as ToolAddToCartFragment

/**
 * Configures the sub-buttons in the [ToolProjectMenu.ProjectMenuView] depending on
 * the mode of the menu.
 */
internal class ProjectMenuViewConfigurer(
    internal val fragment: ToolProjectMenu,
    private val columns: Int,
    private val inflater: LayoutInflater,
    private val withAdvancedActions: Boolean,
    private val rootView: View
) : (ToolProjectMenu.ProjectMenuView) -> Unit {
    /**
     * getMode(fragment) is consulted separately for the title, the field setup and the button
     * branch, so each step follows whatever mode the fragment reports at that moment.
     */
    override fun invoke(view: ToolProjectMenu.ProjectMenuView) {
        // Handle form configuration
        view.gridLayout().columnCount = columns
        val title =
            if (getMode(fragment).isEdition)
                fragment.getString(R.string.edit_project)
            else
                fragment.getString(R.string.create_project)
        view.title.setText(title)
        // An empty project name is replaced by the default name string only for display in the
        // NAME field; the project itself keeps its empty name here.
        var projectName = getProjectHolder(fragment).project.name()
        if (projectName.isEmpty()) {
            projectName = fragment.getString(R.string.project_default_name)
        }
        val project = getProjectHolder(fragment).project
        // The last argument is true exactly when the mode is not an edition mode, so field setup
        // can differ between creating and editing.
        ProjectFormUtils.setupFields(
            project,
            view.fields,
            view.topInputsContainer,
            !getMode(fragment).isEdition
        )
        // The watcher is built with this configurer and is not stored here; it is created before
        // the name text is set below.
        ProjectNameWatcher(this)
        // The ?. skips setting the text when fields holds no NAME entry.
        view.fields[ProjectField.NAME]?.setText(projectName)
        // Suggestion loading is tied to the fragment's menuSubscriptions and reports through its
        // reportingCallback; it starts only after the name text is in place.
        ProjectFormUtils.loadSuggestions(
            fragment.menuSubscriptions,
            getContext(fragment),
            project,
            view.fields,
            fragment.reportingCallback
        )
        // Configuration buttons
        view.columnCount = columns
        // The row and column cursors are reset to zero before any branch below creates buttons on
        // the grid.
        view.currentRow = 0
        view.currentColumn = 0
        // Each listed mode gets its own button set; any other mode falls through to the no-op
        // branch and gets no action buttons.
        when (getMode(fragment)) {
            ToolProjectMenu.Mode.CREATION -> {
                // The creation button passes columns as its seventh createButton argument, as both
                // eraser buttons do; every other button passes 1.
                view.creationButton =
                    createButton(
                        fragment,
                        inflater,
                        view.gridLayout(),
                        R.drawable.ic_action_add,
                        R.string.create,
                        columns,
                        false
                    )
                // CreationClickListener receives this configurer, which gives it access to the
                // fragment through the internal fragment property.
                view.creationButton.setOnClickListener(CreationClickListener(this))
            }
            ToolProjectMenu.Mode.EDITION_ROOM -> {
                // New and Empty appear only with advanced actions, while Duplicate and Delete are
                // always added. For example, with withAdvancedActions false the room menu holds
                // just Duplicate and Delete, with no separator.
                if (withAdvancedActions) {
                    view.newButton =
                        createButton(
                            fragment,
                            inflater,
                            view.gridLayout(),
                            R.drawable.ic_action_add,
                            R.string.new_word,
                            1,
                            false
                        )
                    view.newButton.setOnClickListener(NewWordClickListener(this))
                }
                // Duplicate and Delete are registered through addDuplicateButton/addButton and
                // then read back with duplicateButton()/deleteButton(), unlike the buttons that
                // are assigned to view properties.
                view.addDuplicateButton(
                    createButton(
                        fragment,
                        inflater,
                        view.gridLayout(),
                        R.drawable.ic_action_duplicate,
                        R.string.duplicate,
                        1,
                        false
                    )
                )
                view.duplicateButton().setOnClickListener(
                    DuplicateClickListener(this)
                )
                if (withAdvancedActions) {
                    addSeparator(fragment, view.gridLayout())
                    view.emptyButton =
                        createButton(
                            fragment,
                            inflater,
                            view.gridLayout(),
                            R.drawable.ic_action_reset,
                            R.string.empty,
                            1,
                            false
                        )
                    view.emptyButton.setOnClickListener(EmptyClickListener(this))
                }
                view.addButton(
                    createButton(
                        fragment,
                        inflater,
                        view.gridLayout(),
                        R.drawable.ic_action_delete,
                        R.string.delete,
                        1,
                        false
                    )
                )
                view.deleteButton().setOnClickListener(DeleteClickListener(this))
            }
            ToolProjectMenu.Mode.EDITION_CAPTURE -> {
                // Verticality and Mask are always present in capture mode. Exposure needs a
                // non-null CalibrationHolder.get(), and Lines plus Eraser need the
                // enable_rd_functionnalities boolean resource.
                view.verticalityEditor =
                    createButton(
                        fragment,
                        inflater,
                        view.gridLayout(),
                        R.drawable.ic_action_verticality,
                        R.string.correct_verticality,
                        1,
                        false
                    )
                // The capture-mode listeners are shared objects and are not bound to this
                // configurer.
                view.verticalityEditor.setOnClickListener(VerticalityClickListener)
                if (CalibrationHolder.get() != null) {
                    view.exposureEditor =
                        createButton(
                            fragment,
                            inflater,
                            view.gridLayout(),
                            R.drawable.ic_action_exposure,
                            R.string.correct_exposure,
                            1,
                            false
                        )
                    view.exposureEditor.setOnClickListener(ExposureClickListener)
                }
                // This separator precedes Mask whether or not Exposure was added.
                addSeparator(fragment, view.gridLayout())
                view.addButton(
                    createButton(
                        fragment,
                        inflater,
                        view.gridLayout(),
                        R.drawable.ic_action_mask,
                        R.string.draw_mask,
                        1,
                        false
                    )
                )
                // The capture-mode Mask uses MaskClickListener, which differs from both white-page
                // mask listeners.
                view.maskButton().setOnClickListener(MaskClickListener)
                if (view.resources.getBoolean(R.bool.enable_rd_functionnalities)) {
                    view.addLinesButton(
                        createButton(
                            fragment,
                            inflater,
                            view.gridLayout(),
                            R.drawable.ic_action_lines,
                            R.string.draw_lines,
                            1,
                            false
                        )
                    )
                    view.linesButton().setOnClickListener(LinesClickListener)
                    addSeparator(fragment, view.gridLayout())
                    // The eraser is assigned to a nullable view property, which is why !! is
                    // needed when its listener is attached right after.
                    view.eraserButton =
                        createButton(
                            fragment,
                            inflater,
                            view.gridLayout(),
                            R.drawable.ic_action_eraser,
                            R.string.erase,
                            columns,
                            false
                        )
                    view.eraserButton!!.setOnClickListener(EraserClickListener)
                }
            }
            // White-page mode always offers Duplicate, Delete and change-picture. Its Duplicate
            // and Delete listeners are white-page specific and receive this configurer.
            ToolProjectMenu.Mode.EDITION_WHITEPAGE -> {
                view.addDuplicateButton(
                    createButton(
                        fragment,
                        inflater,
                        view.gridLayout(),
                        R.drawable.ic_action_duplicate,
                        R.string.duplicate,
                        1,
                        false
                    )
                )
                view.duplicateButton().setOnClickListener(WhitePageDuplicateClickListener(this))
                view.addButton(
                    createButton(
                        fragment,
                        inflater,
                        view.gridLayout(),
                        R.drawable.ic_action_delete,
                        R.string.delete,
                        1,
                        false
                    )
                )
                view.deleteButton().setOnClickListener(WhitePageDeleteClickListener(this))
                // This separator divides the Duplicate/Delete pair from the change-picture button.
                addSeparator(fragment, view.gridLayout())
                view.whitePageEditor =
                    createButton(
                        fragment,
                        inflater,
                        view.gridLayout(),
                        R.drawable.ic_action_whitepage,
                        R.string.change_picture,
                        1,
                        false
                    )
                view.whitePageEditor.setOnClickListener(WhitePageBeginClickListener)
                // With the flag on, Mask, Lines and Eraser get listeners that only track a begin
                // analytics event. With it off, only Mask is added, using
                // WhitePageMaskClickListener.
                if (view.resources.getBoolean(R.bool.enable_rd_functionnalities)) {
                    addSeparator(fragment, view.gridLayout())
                    view.addButton(
                        createButton(
                            fragment,
                            inflater,
                            view.gridLayout(),
                            R.drawable.ic_action_mask,
                            R.string.draw_mask,
                            1,
                            false
                        )
                    )
                    view.maskButton().setOnClickListener(DrawingBeginClickListener)
                    view.addLinesButton(
                        createButton(
                            fragment,
                            inflater,
                            view.gridLayout(),
                            R.drawable.ic_action_lines,
                            R.string.draw_lines,
                            1,
                            false
                        )
                    )
                    view.linesButton().setOnClickListener(LineEditorBeginClickListener)
                    addSeparator(fragment, view.gridLayout())
                    view.eraserButton =
                        createButton(
                            fragment,
                            inflater,
                            view.gridLayout(),
                            R.drawable.ic_action_eraser,
                            R.string.erase,
                            columns,
                            false
                        )
                    // The button layout matches capture mode, but this eraser reports
                    // ERASER_FIX_BEGIN instead of using EraserClickListener.
                    view.eraserButton!!.setOnClickListener(EraserFixBeginClickListener)
                } else {
                    view.addButton(
                        createButton(
                            fragment,
                            inflater,
                            view.gridLayout(),
                            R.drawable.ic_action_mask,
                            R.string.draw_mask,
                            1,
                            false
                        )
                    )
                    view.maskButton().setOnClickListener(WhitePageMaskClickListener)
                }
            }
            else -> { // No-op
            }
        }
        // The value is copied to a local val so the null check can smart-cast the mutable
        // property.
        val eraserButton = view.eraserButton
        if (eraserButton != null) { // only created when R&D functionalities are enabled
            val currentCapture = getProjectHolder(fragment)
                .project
                .environment()
                .currentBaseCapture()
            // With no current base capture, the eraser's enabled state is left untouched;
            // otherwise it is enabled exactly when that capture's mask is valid.
            if (currentCapture.isPresent) {
                eraserButton.setEnabled(
                    currentCapture.get().mask().isValid
                )
            }
        }
        // This runs in every mode, after all buttons exist, and uses the view's isBackTo3dVisible
        // flag.
        VisualizationActivity.initializeBackTo3dButton(
            rootView,
            view.gridLayout(),
            view.isBackTo3dVisible
        )
        // Adds a RecapFragment created for the RECAP_PROJECT controller key into the recap
        // container under a fixed tag. commit() schedules the transaction instead of running it at
        // once, and each invocation adds another instance.
        fragment.getChildFragmentManager()
            .beginTransaction()
            .add(
                R.id.fragment_project_menu_recap,
                ToolAddToCartFragment.newInstance(BaseController.ControllerInstanceKey.RECAP_PROJECT),
                "tooladdtocart_fragment_tag"
            )
            .commit()
    }

}
