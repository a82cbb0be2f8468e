package com.talrerel.osmose.android.activities

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.talrerel.osmose.android.activities.fragments.projects.ProjectsFragment
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.AppPreferences
import com.talrerel.osmose.core.controller.states.ConfiguratorState
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.database.DataManager
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.database.DatabaseApp
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The projects screen: the stored projects listed by date then by name, found by a text and by a
 * tag, one renamed and given a keyword on its own screen, another deleted, the last opened in 3D.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectsActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun open() {
        Database.initialize(object : DatabaseApp {
            override fun context(): Context = app
        })
        AppPreferences.initialize(app)
        DataLayer.instance().invalidate()
        val custom = LocalTag.ProjectTagCategory.CUSTOM.dbValue
        DataLayer.projects().save(project("Attic", 2, LocalTag("oak", custom)))
        DataLayer.projects().save(project("Bedroom", 1, LocalTag("white", custom)))
        awaitWrites()
    }

    @After
    fun close() = Database.close()

    private fun project(name: String, daysAgo: Int, vararg tags: LocalTag): Project {
        val project = Project()
        project.setName(name)
        project.setLastUpdateDate(Date(System.currentTimeMillis() - daysAgo * 86_400_000L))
        tags.forEach { project.tags().add(it) }
        return project
    }

    /** Tags are written on the data thread: waits for the writes queued so far. */
    private fun awaitWrites() {
        val done = CountDownLatch(1)
        DataManager.instance.execute { done.countDown() }
        done.await(10, TimeUnit.SECONDS)
    }

    /** Lets the loads of the data threads come back to the main thread. */
    private fun settle() {
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun shown(activity: ProjectsActivity): Fragment {
        val factory = activity.supportFragmentManager.findFragmentByTag("projects_fragment_tag")!!
        return factory.childFragmentManager.findFragmentById(R.id.fragment_projects_container)!!
    }

    private fun rows(activity: ProjectsActivity): List<View> {
        settle()
        val recycler = shown(activity).view!!.findViewById<RecyclerView>(R.id.fragment_projects_recycler)
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 4000)
        return (0 until recycler.adapter!!.itemCount).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun names(activity: ProjectsActivity): List<String> =
        rows(activity).map { it.findViewById<TextView>(R.id.item_project_name).text.toString() }

    private fun row(activity: ProjectsActivity, name: String): View =
        rows(activity).first { it.findViewById<TextView>(R.id.item_project_name).text.toString() == name }

    private fun dialog(manager: android.support.v4.app.FragmentManager): AlertDialog {
        settle()
        return manager.fragments.filterIsInstance<DialogFragment>().last().dialog as AlertDialog
    }

    @Test
    fun projectsAreSortedSearchedEditedAndDeleted() {
        val activity = Robolectric.buildActivity(ProjectsActivity::class.java).setup().get()
        assertEquals(listOf("Bedroom", "Attic"), names(activity))

        activity.findViewById<View>(R.id.fragment_projects_sort_button).performClick()
        val sort = dialog(shown(activity).childFragmentManager)
        sort.listView.performItemClick(null, 1, 1)
        sort.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(listOf("Attic", "Bedroom"), names(activity))

        activity.findViewById<View>(R.id.fragment_projects_search_button).performClick()
        settle()
        assertEquals(ProjectsFragment::class.java, shown(activity).javaClass)
        shown(activity).view!!.findViewById<EditText>(R.id.fragment_projects_search_text).setText("WHI")
        assertEquals(listOf("Bedroom"), names(activity))
        shown(activity).view!!.findViewById<EditText>(R.id.fragment_projects_search_text).setText("")
        val tags = shown(activity).view!!.findViewById<ViewGroup>(R.id.fragment_projects_search_tags)
        (0 until tags.childCount).map { tags.getChildAt(it) as CheckBox }.first { it.text == "oak" }.performClick()
        assertEquals(listOf("Attic"), names(activity))

        activity.findViewById<View>(R.id.fragment_projects_back_button).performClick()
        row(activity, "Bedroom").performClick()
        settle()
        val inputs = shown(activity).view!!.findViewById<ViewGroup>(R.id.fragment_project_details_input_container)
        val name = (0 until inputs.childCount).map { inputs.getChildAt(it).findViewById<EditText>(R.id.item_input_row_input) }.first()
        name.setText("Bedroom 2")
        val keyword = shown(activity).view!!.findViewById<ViewGroup>(R.id.item_tag_add_input_container)
        keyword.findViewById<EditText>(R.id.item_input_view_input).setText("velvet")
        shown(activity).view!!.findViewById<View>(R.id.item_tag_add).performClick()
        settle()
        activity.onBackPressed()
        assertEquals(listOf("Attic", "Bedroom 2"), names(activity))
        awaitWrites()

        activity.findViewById<View>(R.id.fragment_projects_search_button).performClick()
        settle()
        val searchTags = shown(activity).view!!.findViewById<ViewGroup>(R.id.fragment_projects_search_tags)
        (0 until searchTags.childCount).map { searchTags.getChildAt(it) as CheckBox }.filter { it.isChecked }.forEach { it.performClick() }
        (0 until searchTags.childCount).map { searchTags.getChildAt(it) as CheckBox }.first { it.text == "velvet" }.performClick()
        assertEquals(listOf("Bedroom 2"), names(activity))
        activity.findViewById<View>(R.id.fragment_projects_back_button).performClick()

        row(activity, "Attic").findViewById<View>(R.id.item_project_delete).performClick()
        dialog(activity.supportFragmentManager).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(listOf("Bedroom 2"), names(activity))

        // Opened in 3D: the configurator is started with the project as the state to load.
        row(activity, "Bedroom 2").findViewById<View>(R.id.item_project_visualize).performClick()
        settle()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals("com.talrerel.osmose.android.activities.VisualizationActivity", opened.component!!.className)
        val state = opened.getSerializableExtra(ConfiguratorState.ConfiguratorStateKey.STATE_TO_LOAD.name) as ProjectState
        assertEquals("Bedroom 2", state.project.name())

        // Deleted from its own screen: the list comes back, empty.
        row(activity, "Bedroom 2").performClick()
        settle()
        val buttons = shown(activity).view!!.findViewById<ViewGroup>(R.id.fragment_project_details_buttons_container)
        (0 until buttons.childCount).map { buttons.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.item_generated_button_title).text == activity.getString(R.string.delete_a_project) }
            .performClick()
        dialog(activity.supportFragmentManager).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(emptyList<String>(), names(activity))
    }
}
