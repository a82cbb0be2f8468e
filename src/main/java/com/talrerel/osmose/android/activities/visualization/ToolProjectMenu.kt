package com.talrerel.osmose.android.activities.visualization

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridLayout
import android.widget.TextView
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.activities.BaseActivityInterface
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.ProjectFormUtils
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.controller.controllers.projects.ProjectController
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture

/**
 * The project menu of the 3D view: the form of the displayed project (its name, and its customer
 * and login tags when enabled) and the buttons of what can be done with it, by [Mode]: create it
 * while it is not stored; else new, duplicate, empty, delete, and the photo editors of a project
 * on a photo. [ProjectMenuViewConfigurer] fills the menu; [ProjectDetailsSaver] stores the edited
 * details when the menu closes. An empty name is refused ([ProjectNameWatcher]).
 */
class ToolProjectMenu : BaseFragment() {

    /** What the menu does with the displayed project. */
    enum class Mode(val isEdition: Boolean) {
        CREATION(false),
        EDITION_ROOM(true),
        EDITION_CAPTURE(true),
        EDITION_WHITEPAGE(true),
    }

    /** The views of the menu: the form, and the grid of buttons filled cell by cell. */
    class ProjectMenuView(val root: View) {
        val title: TextView = root.findViewById(R.id.fragment_project_menu_title)
        val topInputsContainer: ViewGroup = root.findViewById(R.id.fragment_project_menu_fields)
        private val grid: GridLayout = root.findViewById(R.id.fragment_project_menu_buttons)
        val fields: MutableMap<ProjectFormUtils.ProjectField, EditText> = HashMap()
        val resources: Resources
            get() = root.resources

        /** The grid's columns, and the next free cell. */
        var columnCount = 1
        var currentRow = 0
        var currentColumn = 0

        lateinit var creationButton: View
        lateinit var newButton: View
        lateinit var emptyButton: View
        lateinit var verticalityEditor: View
        lateinit var exposureEditor: View
        lateinit var whitePageEditor: View
        var eraserButton: View? = null
        private var duplicate: View? = null
        private var lines: View? = null
        private var last: View? = null

        /** Whether the back-to-3D button shows under the buttons. */
        var isBackTo3dVisible = true

        /** Whether the typed name may be stored (it is not empty); [ProjectNameWatcher] keeps it. */
        var isNameValid = true

        fun gridLayout(): GridLayout = grid

        fun addDuplicateButton(button: View) {
            duplicate = button
        }

        fun duplicateButton(): View = duplicate!!

        fun addLinesButton(button: View) {
            lines = button
        }

        fun linesButton(): View = lines!!

        /** Adds a button; [deleteButton] and [maskButton] are the one added last. */
        fun addButton(button: View) {
            last = button
        }

        fun deleteButton(): View = last!!

        fun maskButton(): View = last!!

        /** Whether the creation button is in the menu (creation mode). */
        fun hasCreationButton(): Boolean = this::creationButton.isInitialized
    }

    /** The menu shown, while its view exists. */
    var menuView: ProjectMenuView? = null
        private set

    private var detailsSaver: ProjectDetailsSaver? = null

    /** The id of the project the form was filled from: its details go to that project only. */
    private var formProjectId = -1L

    /** The displayed project. */
    internal val project: Project
        get() = ProjectStateProvider().project

    /**
     * A project never stored is created; a stored one is edited: on its photo (a capture, or a
     * white page when the photo is a blank page), else in its 3D room.
     */
    val mode: Mode
        get() {
            val project = project
            if (project.id() < 0L) {
                return Mode.CREATION
            }
            val capture = project.environment().currentBaseCapture()
            return when {
                !capture.isPresent -> Mode.EDITION_ROOM
                capture.get().type() == BaseCapture.CaptureType.WHITEPAGE -> Mode.EDITION_WHITEPAGE
                else -> Mode.EDITION_CAPTURE
            }
        }

    /** The core's projects, which store the edited details. */
    val projectController: ProjectController?
        get() = Controller.projects()

    /** Where the menu's errors (the tags' suggestions) are shown. */
    val reportingCallback: BaseActivityInterface
        get() = controller()

    /** The menu's subscriptions (the tags' suggestions). */
    internal val menuSubscriptions
        get() = subscriptions

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_project_menu, container, false)
        val view = ProjectMenuView(root)
        menuView = view
        val columns = resources.getInteger(R.integer.project_menu_columns)
        ProjectMenuViewConfigurer(this, columns, inflater, Controller.get().isProjectsEnabled, root).invoke(view)
        detailsSaver = ProjectDetailsSaver(this)
        formProjectId = project.id()
        return root
    }

    /**
     * The menu closes: an edited project keeps its new details, unless the name typed is empty or
     * another project is shown now (a duplicate).
     */
    override fun onDestroyView() {
        val view = menuView
        if (view != null && view.isNameValid && project.id() == formProjectId) {
            detailsSaver?.invoke(view)
        }
        menuView = null
        super.onDestroyView()
    }
}

internal fun getMode(fragment: ToolProjectMenu): ToolProjectMenu.Mode = fragment.mode

internal fun getProjectHolder(fragment: ToolProjectMenu): ProjectState = ProjectStateProvider()

internal fun getContext(fragment: ToolProjectMenu): Context = fragment.requireContext()

/**
 * Adds a button of [icon] and [label] to the menu's [grid], in its next free cell, over [span]
 * columns (a full-width button fills a row); [selected] shows it as the current choice.
 */
internal fun createButton(
    fragment: ToolProjectMenu,
    inflater: LayoutInflater,
    grid: GridLayout,
    icon: Int,
    label: Int,
    span: Int,
    selected: Boolean
): View {
    val view = fragment.menuView!!
    val button = inflater.inflate(R.layout.item_project_menu_button, grid, false) as TextView
    button.setText(label)
    button.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
    button.isSelected = selected
    val columns = view.columnCount
    val width = Math.min(span, columns)
    if (view.currentColumn + width > columns) {
        view.currentRow++
        view.currentColumn = 0
    }
    val params = GridLayout.LayoutParams(
        GridLayout.spec(view.currentRow),
        GridLayout.spec(view.currentColumn, width, 1f)
    )
    params.width = 0
    grid.addView(button, params)
    view.currentColumn += width
    if (view.currentColumn >= columns) {
        view.currentRow++
        view.currentColumn = 0
    }
    return button
}

/** Adds a line across the menu's [grid] on a row of its own, after the buttons placed. */
internal fun addSeparator(fragment: ToolProjectMenu, grid: GridLayout) {
    val view = fragment.menuView!!
    if (view.currentColumn > 0) {
        view.currentRow++
        view.currentColumn = 0
    }
    val separator = View(grid.context)
    separator.setBackgroundResource(R.color.grey_900)
    val params = GridLayout.LayoutParams(GridLayout.spec(view.currentRow), GridLayout.spec(0, view.columnCount, 1f))
    params.width = 0
    params.height = grid.resources.getDimensionPixelSize(R.dimen.project_menu_separator)
    grid.addView(separator, params)
    view.currentRow++
}
