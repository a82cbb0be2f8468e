/*
 * Shows one Project taken from the fragment arguments, and lets the user edit its fields and
 * custom tags, delete it or open it in 3D. On attach the fragment picks an AppProjectController by
 * display mode and registers itself as a listener, then unregisters and drops it on detach. Views
 * are bound through ProjectDetailsView between onCreateView and onDestroyView. The editTexts map
 * is the shared link between setupFields, the tag input, loadSuggestions and saveFields. Edits are
 * written back to the project and sent to the controller's updater only when the user presses
 * back.
 */
package com.talrerel.osmose.android.activities.fragments.projects

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.common.collect.Maps
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.BaseFragment.FragmentMode
import com.talrerel.osmose.android.interfaces.controllers.AppProjectController
import com.talrerel.osmose.android.interfaces.controllers.AppProjectListener
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.glideOptions
import com.talrerel.osmose.android.util.ProjectFormUtils as ProjectHelper
import com.talrerel.osmose.android.util.ResourceUtils
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.views.ButtonsUtils
import com.talrerel.osmose.android.util.views.FragmentView
import com.talrerel.osmose.android.util.views.InputViews
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.style.PhotoStyle
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import java.util.HashMap

/**
 * Reloads the controller whenever a project, or every project, is deleted, and ignores list-ready
 * events.
 */
class ProjectDetailsFragment : BaseFragment(), AppProjectListener {
    private var controller: AppProjectController? = null
    private val projectView: ProjectDetailsView = ProjectDetailsView()
    /**
     * Read on first access and then reused, so the arguments must hold a Serializable under
     * PROJECT_KEY before the view is built. Tag edits and saveFields change this one instance,
     * which is then handed to the updater.
     */
    private val project by lazy {
        arguments!!.getSerializable(PROJECT_KEY) as Project
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // DRAWER mode uses the drawer controller instance, and every other mode uses the activity
        // one.
        controller = baseController().get(
            if (mode === FragmentMode.DRAWER)
                BaseController.ControllerInstanceKey.PROJECTS_IN_DRAWER
            else
                BaseController.ControllerInstanceKey.PROJECTS_IN_ACTIVITY
        ) as AppProjectController
        if (controller == null) {
            throw ClassCastException("${activity!!.localClassName} must implement AppProjectController")
        }
        // The listener is registered before load is called, so events fired by that load reach
        // this fragment. Load runs only when the list is not already loaded.
        controller!!.addListener(this)
        if (!controller!!.isProjectListLoaded) {
            controller!!.load(mode)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_project_details, group, false)
        // Attach must come first, because every container used below is null until init has run.
        projectView.attach(v, bundle)
        projectView.buttonsContainer!!.addView(
            ButtonsUtils.generateButton(
                inflater,
                projectView.buttonsContainer!!,
                getString(R.string.delete_a_project),
                R.drawable.ic_delete,
                {
                    // The deletion result comes back through onProjectDeleted, which reloads the
                    // controller.
                    controller!!.deleteProject(project)
                }
            ).button
        )
        projectView.buttonsContainer!!.addView(
            ButtonsUtils.generateButton(
                inflater,
                projectView.buttonsContainer!!,
                getString(R.string.see_in_3d),
                R.drawable.ic_visualization,
                {
                    controller!!.visualize(project)
                }
            ).button
        )

        // manage padding top
        projectView.mainContainer!!.setPadding(projectView.mainContainer!!.paddingLeft,
            projectView.mainContainer!!.paddingTop + if (mode === FragmentMode.NORMAL) baseController().topInset() else 0,
            projectView.mainContainer!!.paddingRight,
            projectView.mainContainer!!.paddingBottom)
        // Gets the same editTexts map that loadSuggestions and saveFields read later, so its
        // entries are keyed by ProjectField.
        ProjectHelper.setupFields(project, projectView.editTexts, projectView.detailsContainer!!, false)
        if (project.mainPhoto().isPresent) {
            // The Glide request also loads a thumbnail at 0.1 of full size, and GLIDE_OPTIONS
            // supplies the placeholder and error images.
            projectView.photo!!.set(Glide.with(this).load(project.mainPhoto().get()).apply(GLIDE_OPTIONS).thumbnail(0.1f))
        } else {
            projectView.photo!!.setImageResource(R.drawable.placeholder_no_photo)
        }
        // When this resource flag is false, the whole tags section is hidden and none of the tag
        // views or the TAGS input are created.
        val hasTags = resources.getBoolean(R.bool.enable_project_tags)
        projectView.tagsLayout!!.visibility = if (hasTags) View.VISIBLE else View.GONE
        if (hasTags) {
            val keywordView = inflater.inflate(R.layout.item_tag_add, projectView.tagsContainer, false)
            val tagLayout = keywordView.findViewById<ViewGroup>(R.id.item_tag_add_input_container)
            val input = InputViews.inputView(tagLayout, getString(R.string.keyword))
            // Putting the keyword input under TAGS makes it part of the map that saveFields and
            // loadSuggestions work on.
            projectView.editTexts[ProjectHelper.ProjectField.TAGS] = input.input
            tagLayout.addView(input.view)
            keywordView.findViewById<View>(R.id.item_tag_add).setOnClickListener { v ->
                val view = v
                // Posting runs the handling on a later pass of the view's message queue instead of
                // inside the click callback.
                view.post(Runnable {
                    val name = input.input.text.toString()
                    val tag = LocalTag(name, LocalTag.ProjectTagCategory.CUSTOM.dbValue)
                    // A false result means the tag was refused. An empty name shows
                    // name_must_be_filled, and any other refused name shows
                    // keyword_already_exists.
                    val success = project.addTagOfCategory(tag, LocalTag.ProjectTagCategory.CUSTOM)
                    if (success) {
                        addTagView(LayoutInflater.from(view.context), tag)
                        input.input.setText("")
                        ViewUtils.hideKeyboard(view)
                    } else {
                        val error = if (tag.name().isEmpty())
                            getString(R.string.name_must_be_filled)
                        else
                            getString(R.string.keyword_already_exists)
                        input.input.error = error
                    }
                })
            }
            // The add row goes in first, so it sits at index 0 of tagsContainer.
            projectView.tagsContainer!!.addView(keywordView)
            val customTags = project.tagsOfCategory(LocalTag.ProjectTagCategory.CUSTOM)
            // Each tag is inserted at index 1, just below the add row. Tags A then B therefore end
            // up displayed as B, A.
            for (tag in customTags) {
                addTagView(inflater, tag)
            }
        }
        ProjectHelper.loadSuggestions(subscriptions, context!!, project, projectView.editTexts, baseController())
        return v
    }

    /**
     * Inflates one removable chip for the tag, inserts it and animates it.
     */
    private fun addTagView(inflater: LayoutInflater, tag: LocalTag) {
        val tagView = inflater.inflate(R.layout.item_tag, projectView.tagsContainer, false)
        val name = tagView.findViewById<TextView>(R.id.item_tag_name)
        val delete = tagView.findViewById<View>(R.id.item_tag_delete)
        name.text = tag.name()
        delete.setOnClickListener {
            // The tag leaves the project at once, but the view is removed only after the animation
            // ends, in a separate post to the container.
            project.tags().remove(tag)
            ViewUtils.AnimationBuilder.of(tagView, ViewUtils.AnimationType.EXPAND_HEIGHT)
                .setEndAction { projectView.tagsContainer!!.post { projectView.tagsContainer!!.removeView(tagView) } }
                .start()
        }
        // Index 1 keeps the add row above all chips, including those added later by the add
        // button.
        projectView.tagsContainer!!.addView(tagView, 1)
        ViewUtils.AnimationBuilder.of(tagView, ViewUtils.AnimationType.COLLAPSE_HEIGHT).start()
    }

    override fun onDestroyView() {
        // Clears the view references and the editTexts map so the fragment holds no views after
        // destruction.
        projectView.detach()
        super.onDestroyView()
    }

    override fun onDetach() {
        // Any later use of the controller fails its !! check, so no callbacks may arrive after
        // this point.
        controller!!.removeListener(this)
        controller = null
        super.onDetach()
    }

    override fun onBackPressed(): Boolean {
        saveCurrentState()
        return super.onBackPressed()
    }

    override fun onBackPressedInDrawer(): Boolean {
        saveCurrentState()
        return super.onBackPressedInDrawer()
    }

    /**
     * Writes the editTexts values into the project and pushes it to the updater, but only if the
     * view reports changes.
     */
    private fun saveCurrentState() {
        if (projectView.hasChanges()) {
            ProjectHelper.saveFields(project, projectView.editTexts)
            controller!!.getUpdater().update(project)
        }
    }

    /* AppProjectListener Implementation */
    override fun onProjectDeleted(deletedProject: Project) {
        // Reloading refreshes the controller's data after a deletion, including one started by
        // this fragment's delete button.
        controller!!.reload()
    }

    override fun onProjectListReady(forSearch: Boolean) {
        // NO-OP
    }

    override fun onAllProjectsDeleted() {
        controller!!.reload()
    }

    /**
     * Holds the layout's view references, filled by init and nulled by free.
     */
    private class ProjectDetailsView : FragmentView() {
        internal var mainContainer: View? = null
        internal var photo: TalrerelImageView? = null
        internal var detailsContainer: ViewGroup? = null
        internal var buttonsContainer: ViewGroup? = null
        internal var tagsContainer: ViewGroup? = null
        internal var tagsLayout: View? = null
        /**
         * Filled by setupFields and by the tag input setup, and cleared in free so stale EditTexts
         * are not kept.
         */
        internal val editTexts: HashMap<ProjectHelper.ProjectField, EditText> = Maps.newHashMap()

        override fun init(parent: View, savedState: Bundle?) {
            mainContainer = parent.findViewById(R.id.fragment_project_details_main_container)
            photo = parent.findViewById(R.id.fragment_project_details_photo)
            detailsContainer = parent.findViewById(R.id.fragment_project_details_input_container)
            tagsContainer = parent.findViewById(R.id.fragment_project_details_tags_container)
            tagsLayout = parent.findViewById(R.id.fragment_project_details_tags_layout)
            buttonsContainer = parent.findViewById(R.id.fragment_project_details_buttons_container)
        }

        override fun free() {
            mainContainer = null
            photo = null
            detailsContainer = null
            tagsContainer = null
            tagsLayout = null
            buttonsContainer = null
            editTexts.clear()
        }
    }

    companion object {
        private const val PROJECT_KEY = "PROJECT_KEY"

        /**
         * Built once and shared by every instance. It scales the request by
         * ResourceUtils.scaleFactor, fits the image to center, and sets the placeholder and error
         * drawables.
         */
        private val GLIDE_OPTIONS = PhotoStyle.FIT_CENTER.glideOptions()
                .sizeMultiplier(ResourceUtils.scaleFactor)
                .fitCenter()
                .placeholder(R.drawable.placeholder_no_photo)
                .error(R.drawable.placeholder_photo_error)
    }
}
