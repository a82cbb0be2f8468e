/*
 * Drives the project-list screen on Android. It holds the full list of loaded projects and a
 * search-filtered list, and moves between the project list, a single project and search results.
 * It enables buttons according to the current item type, and runs confirmation dialogs for
 * deleting one project, deleting all projects and emptying a project. Before a dialog is shown,
 * the target project is stored in a field and written to saved instance state; the dialog's click
 * listener reads it from there. onStart re-attaches listeners to dialog fragments that outlived a
 * recreation, and onStop detaches them. Loads from DataLayer are collected on the main thread and
 * swapped in on completion, after which project listeners are notified.
 */
package com.talrerel.osmose.android.activities.cart

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.util.Log
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.google.common.collect.Sets
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.dialog.BaseDialogFragment
import com.talrerel.osmose.android.activities.dialog.ConfirmDialogFragment
import com.talrerel.osmose.android.interfaces.controllers.AppProjectButtonListener
import com.talrerel.osmose.android.interfaces.controllers.AppProjectController
import com.talrerel.osmose.android.interfaces.controllers.AppProjectController.ProjectButtons
import com.talrerel.osmose.android.interfaces.controllers.AppProjectController.ProjectData
import com.talrerel.osmose.android.interfaces.controllers.AppProjectListener
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.interfaces.controllers.BaseNavigationController
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.navigation.project.ProjectNavigationFactory
import com.talrerel.osmose.android.navigation.project.ProjectNavigationItem
import com.talrerel.osmose.core.controller.controllers.projects.ProjectController
import com.talrerel.osmose.core.controller.controllers.projects.ProjectControllerImpl
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.controller.helpers.openProject
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.app.wiring.ControllerApp as ErrorReporter
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class AppProjectControllerImpl(instanceKey: BaseController.ControllerInstanceKey) :
    BaseNavigationControllerImpl<ProjectNavigationItem, ProjectButtons, ProjectSearch>(instanceKey),
    AppProjectController {
    /**
     * Backed by hash sets, so attaching the same listener twice stores it once.
     */
    private val listeners = ProjectListeners()
    /**
     * Both lists are replaced as a whole when a load completes, never changed in place;
     * projects(forSearch) picks which one callers get.
     */
    private var projects: Collection<Project> = Lists.newArrayList()
    private var filteredProjects: Collection<Project> = Lists.newArrayList()

    /**
     * Set just before the delete dialog is shown. Cleared on the negative button, on a delete
     * error, or when the delete completes.
     */
    private var projectToDelete: Project? = null
    /**
     * The copied project plus the flag passed to projectsEmpty. emptyProject always sets the flag
     * to true. Only the negative button clears it.
     */
    private var projectToEmpty: Pair<Project, Boolean>? = null

    /**
     * Key under which both full and search loads are registered in subscriptions.
     */
    private enum class AppProjectSubscriptions {
        DATA
    }

    /**
     * Each tag serves two purposes: it is the fragment tag used to find the shown dialog, and it
     * is the Bundle key used to save that dialog's pending project.
     */
    private enum class ProjectDialogs {
        DELETE_ALL, DELETE_SINGLE, EMPTY;

        fun tag(controller: BaseControllerImpl) =
            controller.convertSavedStateTag("ProjectControllerDialog-" + name)
    }

    /**
     * One listener object can sit in both sets if it implements both interfaces.
     */
    private class ProjectListeners {
        internal val buttons = Sets.newHashSet<AppProjectButtonListener>()
        internal val projects = Sets.newHashSet<AppProjectListener>()
    }

    /**
     * Handles clicks on the single-delete dialog, acting on whatever projectToDelete holds when
     * the click arrives.
     */
    private inner class DeleteSingleListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> projectToDelete = null
                DialogInterface.BUTTON_POSITIVE -> if (projectToDelete != null) {
                    // Uses the same REMOVE subscription key as DeleteAllListener.
                    subscriptions.add(ProjectControllerImpl.ProjectSubscriptionsType.REMOVE) {
                        // The delete call takes a list of ids, here a list of one. Each emitted
                        // item is passed on to the sync refresh.
                        DataLayer.projects()
                            .delete(Lists.newArrayList(projectToDelete!!.id()))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ deletedProject ->
                                listeners.projects.forEach { it.onProjectDeleted(projectToDelete!!) }
                                // The project sync is refreshed only when it reports ready;
                                // otherwise the delete still completes without a refresh.
                                if (Controller.projectSync().isReady()) {
                                    Controller.projectSync().get().refresh(deletedProject!!)
                                }
                            }, { throwable ->
                                activity().displayMessage(
                                    ErrorConverter.convert(throwable)
                                        .message(projectToDelete).message
                                )
                                // On error the content is not refreshed; only the pending project
                                // is cleared.
                                projectToDelete = null
                            }) {
                                // Completion clears the pending project after success listeners
                                // have run, then asks the activity to reload projects.
                                projectToDelete = null
                                activity()
                                    .refreshContent(ErrorReporter.Refreshable.PROJECTS)
                            }
                    }
                }
                else -> Log.i("ProjectController", "Empty dialog button not handled.")
            }
        }
    }

    /**
     * Handles clicks on the delete-all dialog. It needs no stored target, so the negative button
     * has nothing to reset.
     */
    private inner class DeleteAllListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> Unit
                DialogInterface.BUTTON_POSITIVE -> subscriptions.add(ProjectControllerImpl.ProjectSubscriptionsType.REMOVE) {
                    DataLayer.projects()
                        .deleteAll()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ deletedProject ->
                            listeners.projects.forEach { it.onProjectsChanged() }
                            if (Controller.projectSync().isReady()) {
                                Controller.projectSync().get().refresh(deletedProject!!)
                            }
                        }, { throwable ->
                            activity().displayMessage(ErrorConverter.convert(throwable).message)
                        }) {
                            activity().refreshContent(ErrorReporter.Refreshable.PROJECTS)
                        }
                }
                else -> Log.i("ProjectController", "Empty dialog button not handled.")
            }
        }
    }

    private val deleteAllProjects = DeleteAllListener()

    private val deleteOneProject = DeleteSingleListener()

    /**
     * On confirmation, passes the stored project and flag to the core controller's projectsEmpty;
     * no subscription is kept here.
     */
    private val emptyProject = DialogInterface.OnClickListener { _, which ->
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> projectToEmpty = null
            DialogInterface.BUTTON_POSITIVE -> if (projectToEmpty != null) {
                Controller.projects()
                    .projectsEmpty(projectToEmpty!!.first, projectToEmpty!!.second)
            }
            else -> Log.i("ProjectController", "Empty dialog button not handled.")
        }
    }

    /**
     * A listener is checked against each interface separately, so one implementing both joins both
     * sets. Every listener is also passed to the base class.
     */
    override fun attachListener(listener: Any) {
        if (listener is AppProjectButtonListener) {
            listeners.buttons.add(listener)
        }
        if (listener is AppProjectListener) {
            listeners.projects.add(listener)
        }
        super.attachListener(listener)
    }

    /**
     * Removes from both sets without checking type; removing an absent element leaves a set
     * unchanged.
     */
    override fun detachListener(listener: Any) {
        listeners.buttons.remove(listener)
        listeners.projects.remove(listener)
        super.detachListener(listener)
    }

    /**
     * The cast holds because createDataInternal creates a ProjectData.
     */
    override fun data(): ProjectData = super.data() as ProjectData

    /**
     * Fixes the container to the projects fragment container.
     */
    override fun initController(
        openingMode: BaseFragment.FragmentMode,
        fragmentManager: FragmentManager?
    ) {
        initController(R.id.fragment_projects_container, openingMode, fragmentManager)
    }

    override fun initController(openingMode: BaseFragment.FragmentMode) {
        initController(openingMode, null)
    }

    /**
     * A dialog still shown after recreation keeps the click listener of the previous instance, so
     * this rebinds it to this instance's listeners. A dialog that is not shown yields null, and
     * the safe call skips it.
     */
    override fun onStart() {
        super.onStart()
        (activity().supportFragmentManager
            .findFragmentByTag(ProjectDialogs.DELETE_ALL.tag(this)) as ConfirmDialogFragment?)
            ?.setClickListener(deleteAllProjects)
        (activity().supportFragmentManager
            .findFragmentByTag(ProjectDialogs.DELETE_SINGLE.tag(this)) as ConfirmDialogFragment?)
            ?.setClickListener(deleteOneProject)
        (activity().supportFragmentManager
            .findFragmentByTag(ProjectDialogs.EMPTY.tag(this)) as ConfirmDialogFragment?)
            ?.setClickListener(emptyProject)
    }

    /**
     * Clears listeners on every dialog kind, so clicks arriving while stopped reach no listener of
     * this instance.
     */
    override fun onStop() {
        ProjectDialogs.values().forEach { dialog ->
            (activity().supportFragmentManager
                .findFragmentByTag(dialog.tag(this)) as BaseDialogFragment?)
                ?.setClickListener(null)
        }
        super.onStop()
    }

    /**
     * Example: for SEARCH_RESULT with a non-empty filteredProjects, BACK is enabled, hasProjects
     * is true, DELETE is disabled because the type is not PROJECT_LIST, and SEARCH and SORT follow
     * their availability. For SINGLE_PROJECT, hasProjects is false, so DELETE, SEARCH and SORT are
     * all disabled.
     */
    override fun updateMainButtonsInternal(item: ProjectNavigationItem) {
        if (isReady()) {
            val type = item.type
            data().buttons.setEnabled(
                ProjectButtons.BACK,
                type !== ProjectNavigationItem.ProjectListType.PROJECT_LIST
            )
            val isProjectList = type === ProjectNavigationItem.ProjectListType.PROJECT_LIST
            val isSearchResult = type === ProjectNavigationItem.ProjectListType.SEARCH_RESULT
            // && binds tighter than ||, so each list is checked only for its own item type.
            val hasProjects = isProjectList && !projects.isEmpty() ||
                    isSearchResult && !filteredProjects.isEmpty()
            data().buttons.setEnabled(
                ProjectButtons.DELETE,
                type === ProjectNavigationItem.ProjectListType.PROJECT_LIST && hasProjects
            )
            data().buttons.setEnabled(
                ProjectButtons.SEARCH,
                isButtonAvailable(ProjectButtons.SEARCH) && (isSearchResult || hasProjects)
            )
            // SEARCH is shown whenever it is available, whatever its enabled state.
            data().buttons.setVisible(
                ProjectButtons.SEARCH,
                isButtonAvailable(ProjectButtons.SEARCH)
            )
            data().buttons.setEnabled(
                ProjectButtons.SORT,
                isButtonAvailable(ProjectButtons.SORT) && hasProjects
            )
        }
    }

    /**
     * Only non-null pending targets are saved, each under its dialog's tag.
     */
    override fun onSaveInstanceStateInternal(outState: Bundle) {
        projectToDelete?.let { outState.putSerializable(ProjectDialogs.DELETE_SINGLE.tag(this), it) }
        projectToEmpty?.let { outState.putSerializable(ProjectDialogs.EMPTY.tag(this), it) }
    }

    /**
     * A missing key reads back as null, so restoring also resets any target whose dialog was not
     * pending.
     */
    override fun onRetrieveInstanceStateInternal(savedState: Bundle) {
        // Nothing is saved for a dialog that was not open
        projectToDelete = savedState.getSerializable(ProjectDialogs.DELETE_SINGLE.tag(this)) as Project?
        projectToEmpty =
            savedState.getSerializable(ProjectDialogs.EMPTY.tag(this)) as Pair<Project, Boolean>?
    }

    /**
     * Opening goes through the shared openProject helper on this controller's subscriptions. Load
     * errors are shown with the project in the message.
     */
    override fun onProjectDetailsClicked(project: Project) {
        openProject(subscriptions, Consumer<Throwable> { throwable ->
            activity().displayMessage(
                ErrorConverter.convertLoading(throwable).message(project).message
            )
        }, project)
    }

    /**
     * isTablet != true treats a null value as not a tablet. On a tablet, or before the controller
     * is ready, nothing happens.
     */
    override fun onProjectVisualizeClicked(project: Project) {
        if (isReady() && activity().isTablet != true) {
            data().navigation.navigateTo(
                ProjectNavigationItem(
                    ProjectNavigationItem.ProjectListType.SINGLE_PROJECT,
                    Optional.of(project)
                )
            )
        }
    }

    override fun displayProjectList() {
        if (isReady() && activity().isTablet != true) {
            data().navigation.navigateTo(
                ProjectNavigationItem(
                    ProjectNavigationItem.ProjectListType.PROJECT_LIST,
                    Optional.absent()
                )
            )
        }
    }

    /**
     * When already on search results, the click is forwarded to button listeners; from any other
     * item it navigates to an empty search result.
     */
    override fun onSearchClicked(origin: ProjectNavigationItem) {
        if (isReady() && activity().isTablet != true) {
            if (origin.type === ProjectNavigationItem.ProjectListType.SEARCH_RESULT) {
                listeners.buttons.forEach { it.onSearchClicked() }
            } else {
                data().navigation.navigateTo(
                    ProjectNavigationItem(
                        ProjectNavigationItem.ProjectListType.SEARCH_RESULT,
                        Optional.absent()
                    )
                )
            }
        }
    }

    /**
     * Sort is forwarded from any item type except SINGLE_PROJECT.
     */
    override fun onSortClicked(origin: ProjectNavigationItem) {
        if (isReady() && activity().isTablet != true) {
            if (origin.type !== ProjectNavigationItem.ProjectListType.SINGLE_PROJECT) {
                listeners.buttons.forEach { it.onSortClicked() }
            }
        }
    }

    override fun projects(forSearch: Boolean): Collection<Project> =
        if (forSearch) filteredProjects else projects

    /**
     * The target is stored before the dialog is shown, so both the click listener and saved state
     * can find it.
     */
    override fun onProjectDeleteClicked(project: Project) {
        projectToDelete = project
        ConfirmDialogFragment.newInstance(
            true,
            getString(R.string.delete_a_project), getString(R.string.delete_a_project_confirmation),
            getString(R.string.delete)
        ).run {
            setClickListener(deleteOneProject)
            show(activity().supportFragmentManager, ProjectDialogs.DELETE_SINGLE.tag(this@AppProjectControllerImpl))
        }
    }

    /**
     * A copy of the project is stored, not the caller's instance.
     */
    override fun emptyProject(project: Project) {
        projectToEmpty = Pair(project.copy(), true)
        ConfirmDialogFragment.newInstance(
            true,
            getString(R.string.empty_a_project), getString(R.string.project_empty_confirmation),
            getString(R.string.empty)
        ).run {
            setClickListener(emptyProject)
            show(activity().supportFragmentManager, ProjectDialogs.EMPTY.tag(this@AppProjectControllerImpl))
        }
    }

    /**
     * Shows the delete-all dialog; no target needs storing, since deleteAll removes every project.
     */
    override fun removeAllProjects() {
        ConfirmDialogFragment.newInstance(
            true,
            getString(R.string.delete_all_project),
            getString(R.string.delete_all_project_confirmation),
            getString(R.string.delete)
        ).run {
            setClickListener(deleteAllProjects)
            show(activity().supportFragmentManager, ProjectDialogs.DELETE_ALL.tag(this@AppProjectControllerImpl))
        }
    }

    /**
     * SORT and SEARCH availability comes from boolean resources; every other button counts as
     * available.
     */
    override fun isButtonAvailable(button: ProjectButtons) = when (button) {
        ProjectButtons.SORT -> getBoolean(R.bool.enable_project_sort)
        ProjectButtons.SEARCH -> getBoolean(R.bool.enable_project_search)
        else -> true
    }

    override fun core(): ProjectController = Controller.projects()

    /**
     * Items are gathered in a local list and published only on completion. A search with an
     * inactive search state uses an empty Flowable, so completion sets filteredProjects to an
     * empty list. searchState must be non-null when forSearch is true.
     */
    override fun requestProjectLoad(forSearch: Boolean) {
        val loaded = ArrayList<Project>()
        val projectsObservable = if (forSearch) {
            if (data().searchState!!.isActivated()) {
                DataLayer.projects().load(Optional.of(data().searchState!!))
            } else {
                Flowable.empty<Project>()
            }
        } else {
            DataLayer.projects().load(Optional.absent())
        }
        // If the load errors, the completion block does not run, so both lists keep their previous
        // contents.
        subscriptions.add(AppProjectSubscriptions.DATA) {
            projectsObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ loaded.add(it) }, { e ->
                    activity().displayMessage(
                        ErrorConverter.convertLoading(e).message(getString(R.string.error_data)).message
                    )
                }) {
                    // Results from a load that finishes after the controller stops being ready are
                    // dropped.
                    if (isReady()) {
                        if (forSearch) {
                            filteredProjects = loaded
                        } else {
                            projects = loaded
                        }
                        // State is restored before listeners are notified, so listeners see the
                        // restored state.
                        reloadOldState()
                        listeners.projects.forEach {
                            it.notifyProjectsLoaded(forSearch)
                        }
                    }
                }
        }
    }

    /**
     * Navigation is built from the saved navigation bundle and the data's history, with this
     * controller passed for two of the factory's roles.
     */
    override fun createNavigation(navigationState: Bundle?) {
        data().navigation =
                ProjectNavigationFactory(navigationState, data().history, this, this, instanceKey)
    }

    /**
     * The concrete data type returned here is what data() casts to.
     */
    override fun createDataInternal(): BaseNavigationController.BaseData<ProjectNavigationItem, ProjectButtons, ProjectSearch> =
        ProjectData()
}
