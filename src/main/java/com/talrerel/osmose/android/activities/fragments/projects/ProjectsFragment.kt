/*
 * Shows the project controller's projects in a RecyclerView, sorted here, with a search field and
 * tag checkboxes only for the SEARCH_RESULT list type. The fragment registers as a controller
 * listener in onAttach. The controller reports loaded lists through onProjectListReady, which
 * redraws through showProjects when the list is the kind this fragment shows. Text and tag edits
 * go into the ProjectSearch kept in the controller's data and ask for a new search load. The sort
 * dialog writes the chosen order to the preferences and redraws, and onStart reconnects a
 * recreated dialog.
 */
package com.talrerel.osmose.android.activities.fragments.projects

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.dialog.SortDialogFragment
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.AppProjectButtonListener
import com.talrerel.osmose.android.interfaces.controllers.AppProjectController
import com.talrerel.osmose.android.interfaces.controllers.AppProjectListener
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.interfaces.listeners.SortSelectionListener
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.navigation.project.ProjectNavigationItem
import com.talrerel.osmose.android.util.AppPreferences
import com.talrerel.osmose.core.datalayer.utils.DateFormats
import com.talrerel.osmose.core.model.enums.project.ProjectSorting
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch
import java.util.ArrayList
import java.util.Locale

/**
 * The list of projects, or (for a search result item) the projects matching a text and the ticked
 * tags. The list is in the order chosen with the sort button, kept in the preferences. A tap on a
 * project shows it; its buttons open it in 3D or delete it.
 */
class ProjectsFragment : BaseFragment(), AppProjectListener, AppProjectButtonListener, SortSelectionListener {
    private var controller: AppProjectController? = null
    /**
     * Read from the arguments set by create, on first use only.
     */
    private val item by lazy { arguments!!.getSerializable(ITEM_KEY) as ProjectNavigationItem.ProjectListType }
    private val forSearch get() = item == ProjectNavigationItem.ProjectListType.SEARCH_RESULT
    private val adapter = ProjectsAdapter()
    private var searchText: EditText? = null
    private var tagsContainer: ViewGroup? = null
    private var emptyView: View? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Another controller type under the key becomes an exception naming the activity, instead
        // of a null controller.
        controller = callbacks().getController(controllerKey) as? AppProjectController
            ?: throw ClassCastException("${activity!!.localClassName} must implement AppProjectController")
        controller!!.addListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_projects, container, false)
        val recycler = view.findViewById<RecyclerView>(R.id.fragment_projects_recycler)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter
        emptyView = view.findViewById(R.id.fragment_projects_empty)
        val searchLayout = view.findViewById<View>(R.id.fragment_projects_search_layout)
        searchText = view.findViewById(R.id.fragment_projects_search_text)
        tagsContainer = view.findViewById(R.id.fragment_projects_search_tags)
        searchLayout.visibility = if (forSearch) View.VISIBLE else View.GONE
        if (forSearch) {
            // Fills in a search kept by the controller, or an empty field when it has no text;
            // this runs before the watcher is added, so it requests no load.
            searchText!!.setText(search().text.or(""))
            searchText!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    search().text = Optional.of(s.toString())
                    // Each edit stores the text and asks for a search load, whose list comes back
                    // through onProjectListReady.
                    controller?.requestProjectLoad(true)
                }
            })
        }
        showProjects()
        return view
    }

    override fun onDestroyView() {
        searchText = null
        tagsContainer = null
        emptyView = null
        super.onDestroyView()
    }

    override fun onDetach() {
        controller?.removeListener(this)
        controller = null
        super.onDetach()
    }

    /** The search being typed, kept by the controller. */
    private fun search(): ProjectSearch {
        val data = controller!!.data()
        // Created on first use and kept in the controller's data, so the text watcher and the tag
        // boxes all edit the same search.
        if (data.searchState == null) {
            data.searchState = ProjectSearch()
        }
        return data.searchState!!
    }

    /** The tags a search can require: every tag of the projects, each once. */
    private fun showTags() {
        // Does nothing while there is no view.
        val container = tagsContainer ?: return
        container.removeAllViews()
        val tags = LinkedHashMap<String, LocalTag>()
        // Tags come from the full list, projects(false), not from the search result, and are kept
        // once per name in first-seen order; for example, two projects tagged "Kitchen" give one
        // box.
        controller!!.projects(false).flatMap { it.tags() }.forEach { tags.putIfAbsent(it.name(), it) }
        for (tag in tags.values) {
            val box = CheckBox(container.context)
            box.text = tag.name()
            // Compared by name, since the search may hold a different LocalTag object with the
            // same name.
            box.isChecked = search().tags.any { it.name() == tag.name() }
            box.setOnCheckedChangeListener { _, checked ->
                search().tags.removeAll { it.name() == tag.name() }
                if (checked) {
                    search().tags.add(tag)
                }
                controller?.requestProjectLoad(true)
            }
            container.addView(box)
        }
    }

    private fun showProjects() {
        // Does nothing without a controller; the search list is read when forSearch is set.
        val projects = controller?.projects(forSearch) ?: return
        adapter.projects = sorted(projects, currentSorting())
        adapter.notifyDataSetChanged()
        // Uses the controller's list; the sorted copy has the same size.
        emptyView?.visibility = if (projects.isEmpty()) View.VISIBLE else View.GONE
        if (forSearch) {
            // The boxes are rebuilt on each redraw and take their checked state from the search
            // again.
            showTags()
        }
    }

    private fun currentSorting(): ProjectSorting =
        ProjectSorting.values()[AppPreferences.getInt(context, "PROJECT_SORTING")]

    private fun sortingLabels(): ArrayList<String> =
        ArrayList(listOf(getString(R.string.sort_by_date), getString(R.string.sort_by_name)))

    /* AppProjectListener */

    override fun onProjectDeleted(deletedProject: Project) {
        // Asks the controller to reload instead of removing the project from the adapter's list.
        controller?.reload()
    }

    override fun onProjectListReady(forSearch: Boolean) {
        // The controller serves both the full list and the search result, and each fragment
        // redraws only for its own kind.
        if (forSearch == this.forSearch) {
            showProjects()
        }
    }

    override fun onAllProjectsDeleted() {
        controller?.reload()
    }

    /* AppProjectButtonListener */

    override fun onSearchClicked() {
        searchText?.requestFocus()
    }

    override fun onSortClicked() {
        val labels = sortingLabels()
        val dialog = SortDialogFragment.newInstance(
            SORT_DIALOG_TAG, getString(R.string.sort_projects), getString(android.R.string.ok),
            labels, labels[currentSorting().ordinal]
        )
        dialog.sortListener = this
        dialog.show(childFragmentManager, SORT_DIALOG_TAG)
    }

    override fun onSortSelected(selectedItem: String) {
        // Maps the chosen label back to its position, and an unknown label changes nothing.
        val index = sortingLabels().indexOf(selectedItem)
        if (index >= 0) {
            // values()[index].ordinal equals index, and it is stored as the ordinal that
            // currentSorting reads.
            AppPreferences.setInt(context, "PROJECT_SORTING", ProjectSorting.values()[index].ordinal)
            showProjects()
        }
    }

    /**
     * A sort dialog recreated by the fragment manager is found again by its tag and relinked here,
     * so its choice still reaches onSortSelected.
     */
    override fun onStart() {
        super.onStart()
        (childFragmentManager.findFragmentByTag(SORT_DIALOG_TAG) as SortDialogFragment?)?.sortListener = this
    }

    private inner class ProjectsAdapter : RecyclerView.Adapter<ProjectsAdapter.Holder>() {
        var projects: List<Project> = emptyList()

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.item_project_name)
            val details: TextView = view.findViewById(R.id.item_project_details)
            val open3d: View = view.findViewById(R.id.item_project_visualize)
            val delete: View = view.findViewById(R.id.item_project_delete)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_project, parent, false))

        override fun getItemCount(): Int = projects.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val project = projects[position]
            holder.name.text = project.name()
            // For example, a project tagged A and B shows "<date> · A · B"; with no tags it shows
            // only the date.
            holder.details.text = (listOf(DateFormats.formatDate(project.lastUpdateDate)) + project.tags().map { it.name() })
                .joinToString(" · ")
            // A row tap shows the project, and the 3D and delete buttons act on the same project,
            // captured at bind.
            holder.itemView.setOnClickListener { controller?.onProjectVisualizeClicked(project) }
            holder.open3d.setOnClickListener { controller?.visualize(project) }
            holder.delete.setOnClickListener { controller?.deleteProject(project) }
        }
    }

    companion object {
        private const val ITEM_KEY = "PROJECT_LIST_TYPE_KEY"
        private const val SORT_DIALOG_TAG = "projects_sort_dialog_tag"

        /** Newest first by date; by name, case ignored, then newest first. */
        @JvmStatic
        fun sorted(projects: Collection<Project>, sorting: ProjectSorting): List<Project> = when (sorting) {
            // Projects with the same date keep their incoming order, because the sort is stable.
            ProjectSorting.DATE -> projects.sortedByDescending { it.lastUpdateDate }
            // For example, "beta", an older "alpha" and a newer "Alpha" give "Alpha", "alpha",
            // "beta": equal names once lowercased, then the newer one first.
            ProjectSorting.NAME -> projects.sortedWith(
                compareBy<Project> { it.name().lowercase(Locale.getDefault()) }.thenByDescending { it.lastUpdateDate })
        }

        @JvmStatic
        fun create(key: BaseController.ControllerInstanceKey, item: ProjectNavigationItem): Fragment {
            val fragment = ProjectsFragment()
            val args = Bundle()
            // Drawer mode when the controller key belongs to the drawer; the list type is stored
            // next to the mode and key.
            putArgs(args, if (key.isInDrawer) FragmentMode.DRAWER else FragmentMode.NORMAL, key)
            args.putSerializable(ITEM_KEY, item.type)
            fragment.arguments = args
            return fragment
        }
    }
}
