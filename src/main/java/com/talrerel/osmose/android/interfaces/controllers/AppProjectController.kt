package com.talrerel.osmose.android.interfaces.controllers

import android.support.v4.app.FragmentManager
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.navigation.chooser.CatalogNavigator
import com.talrerel.osmose.android.navigation.project.ProjectNavigationFactory
import com.talrerel.osmose.android.navigation.project.ProjectNavigationItem
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.core.controller.controllers.projects.ProjectController
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch

/**
 * The projects screens' controller: the list, the search and one project, their buttons, and the
 * actions on a project (open in 3D, show, delete, empty). The screens' forms (load, reload,
 * visualize, deleteProject, addListener, ...) reach the same members.
 */
interface AppProjectController : BaseNavigationController<ProjectNavigationItem, AppProjectController.ProjectButtons, ProjectSearch> {

    enum class ProjectButtons {
        BACK,
        DELETE,
        SEARCH,
        SORT
    }

    /** The state of the projects navigation: screens, buttons and the search being typed. */
    class ProjectData : BaseNavigationController.BaseData<ProjectNavigationItem, ProjectButtons, ProjectSearch>() {
        /** The project screens, set when the controller builds its navigation. */
        lateinit var navigation: ProjectNavigationFactory

        override val navigator: CatalogNavigator?
            get() = if (this::navigation.isInitialized) navigation else null
    }

    fun data(): ProjectData

    fun initController(openingMode: BaseFragment.FragmentMode, fragmentManager: FragmentManager?)

    fun initController(openingMode: BaseFragment.FragmentMode)

    /** Opens the project in 3D. */
    fun onProjectDetailsClicked(project: Project)

    /** Shows the project's own screen. */
    fun onProjectVisualizeClicked(project: Project)

    fun displayProjectList()

    fun onSearchClicked(origin: ProjectNavigationItem)

    fun onSortClicked(origin: ProjectNavigationItem)

    /** The loaded projects, or the search results. */
    fun projects(forSearch: Boolean): Collection<Project>

    fun onProjectDeleteClicked(project: Project)

    fun emptyProject(project: Project)

    fun removeAllProjects()

    fun isButtonAvailable(button: ProjectButtons): Boolean

    fun core(): ProjectController

    fun requestProjectLoad(forSearch: Boolean)

    val isProjectListLoaded: Boolean
        get() = isReady()

    fun load(mode: BaseFragment.FragmentMode) {
        initController(mode)
        requestProjectLoad(false)
    }

    fun reload() = requestProjectLoad(false)

    /** Shows the current screen again with the projects just loaded (its buttons follow them). */
    fun reloadOldState() {
        val item = data().navigator?.current() ?: return
        onItemDisplayed(item, ViewUtils.Direction.FORWARD)
    }

    fun visualize(project: Project) = onProjectDetailsClicked(project)

    fun deleteProject(project: Project) = onProjectDeleteClicked(project)

    /** Stores a project whose details were edited, then loads the projects again. */
    fun getUpdater(): Updater = Updater { project ->
        Completable.fromAction { DataLayer.projects().saveDetails(project) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { reload() }
    }

    fun interface Updater {
        fun update(project: Project)
    }
}
