package com.talrerel.osmose.android.activities.fragments.projects

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.framework.controllers.ContentSupplier
import com.talrerel.osmose.android.interfaces.controllers.AppProjectController
import com.talrerel.osmose.android.interfaces.controllers.AppProjectController.ProjectButtons
import com.talrerel.osmose.android.interfaces.controllers.AppProjectListener
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.navigation.project.ProjectNavigationItem
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.core.app.wiring.ControllerApp
import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * The projects screen: the project controller's navigation (the list, the search and one
 * project) shown in this fragment's container, with the back, delete all, search and sort buttons
 * below it.
 */
class ProjectsFragmentFactory : BaseFragment(), AppProjectListener, ContentSupplier {
    private var controller: AppProjectController? = null
    private val buttons = HashMap<ProjectButtons, View>()

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        controller = callbacks().getController(controllerKey) as? AppProjectController
            ?: throw ClassCastException("${activity!!.localClassName} must implement AppProjectController")
        controller!!.addListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_projects_factory, container, false)
        buttons[ProjectButtons.BACK] = view.findViewById(R.id.fragment_projects_back_button)
        buttons[ProjectButtons.DELETE] = view.findViewById(R.id.fragment_projects_delete_button)
        buttons[ProjectButtons.SEARCH] = view.findViewById(R.id.fragment_projects_search_button)
        buttons[ProjectButtons.SORT] = view.findViewById(R.id.fragment_projects_sort_button)
        buttons[ProjectButtons.BACK]!!.setOnClickListener { controller?.displayProjectList() }
        buttons[ProjectButtons.DELETE]!!.setOnClickListener { controller?.removeAllProjects() }
        buttons[ProjectButtons.SEARCH]!!.setOnClickListener { currentItem()?.let { controller?.onSearchClicked(it) } }
        buttons[ProjectButtons.SORT]!!.setOnClickListener { currentItem()?.let { controller?.onSortClicked(it) } }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The navigation puts its screens in this fragment's container.
        controller!!.initController(mode, childFragmentManager)
        controller!!.requestProjectLoad(false)
        // The list is the first screen; a restored navigation shows its own screens again.
        if (controller!!.data().navigation.current() == null) {
            controller!!.displayProjectList()
        }
        refreshButtons()
    }

    /** A change of the projects (one deleted on its own screen, ...) brings the list back. */
    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        super.refreshContent(*refreshables)
        if (BaseActivity.shouldRefresh(ControllerApp.Refreshable.PROJECTS, *refreshables)) {
            controller?.displayProjectList()
        }
    }

    /** The screens shown inside this one answer the back key first (see [priority]). */
    override fun priority(): Int = Int.MIN_VALUE

    /** Back goes to the previous project screen, until the list. */
    override fun onBackPressed(): Boolean =
        controller?.data()?.navigation?.goBack() ?: false

    override fun onDetach() {
        controller?.removeListener(this)
        controller = null
        super.onDetach()
    }

    private fun currentItem(): ProjectNavigationItem? =
        controller?.data()?.navigation?.current() as ProjectNavigationItem?

    /**
     * Each button shows while the controller enables it for the screen shown (back off the list,
     * delete all on a list with projects, search and sort when there are projects to search or sort).
     */
    private fun refreshButtons() {
        val state = controller?.data()?.buttons ?: return
        for ((button, view) in buttons) {
            val available = controller!!.isButtonAvailable(button)
            view.visibility = if (available && state.isEnabled(button)) View.VISIBLE else View.GONE
        }
    }

    /* ContentSupplier: the controller's screens changed, its buttons with them. */

    override fun onItemDisplayed(item: Any, direction: ViewUtils.Direction) {}

    override fun refreshButtons(item: Any) {
        refreshButtons()
    }

    override fun updateTitle() {}

    override fun onProjectDeleted(deletedProject: Project) {
        controller?.reload()
    }

    override fun onProjectListReady(forSearch: Boolean) {
        refreshButtons()
    }

    override fun onAllProjectsDeleted() {
        controller?.reload()
    }

    companion object {
        @JvmStatic
        fun newInstance(key: BaseController.ControllerInstanceKey): ProjectsFragmentFactory {
            val fragment = ProjectsFragmentFactory()
            val args = Bundle()
            putArgs(args, if (key.isInDrawer) FragmentMode.DRAWER else FragmentMode.NORMAL, key)
            fragment.arguments = args
            return fragment
        }
    }
}
