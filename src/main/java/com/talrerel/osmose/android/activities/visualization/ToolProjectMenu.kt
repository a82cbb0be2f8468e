package com.talrerel.osmose.android.activities.visualization

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.NetworkUtils
import com.talrerel.osmose.android.util.ProjectFormUtils
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The project menu of the 3D view: the form of the displayed project (its name, and its customer
 * and login tags when enabled), to create it while it is not stored or to edit it; saving stores
 * the project's details and closes the menu.
 */
class ToolProjectMenu : BaseFragment() {

    /** What the menu does with the displayed project. */
    enum class Mode(val isEdition: Boolean) {
        CREATION(false),
        EDITION_ROOM(true),
        EDITION_CAPTURE(true),
        EDITION_WHITEPAGE(true),
    }

    private val fields = HashMap<ProjectFormUtils.ProjectField, EditText>()

    private val project: Project
        get() = Controller.configurator().state().projectState.project

    /** A stored project (a positive id) is edited; one never stored is created. */
    val mode: Mode
        get() = if (project.id() >= 0L) Mode.EDITION_ROOM else Mode.CREATION

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_project_menu, container, false)
        view.findViewById<TextView>(R.id.fragment_project_menu_title)
            .setText(if (mode.isEdition) R.string.edit_project else R.string.create_project)
        fields.clear()
        ProjectFormUtils.setupFields(
            project, fields, view.findViewById(R.id.fragment_project_menu_fields),
            NetworkUtils.isNetworkAvailable(inflater.context)
        )
        if (project.name().isEmpty()) {
            fields[ProjectFormUtils.ProjectField.NAME]?.setText(R.string.project_default_name)
        }
        val save = view.findViewById<TextView>(R.id.fragment_project_menu_save)
        save.setText(if (mode.isEdition) R.string.save else R.string.create)
        save.setOnClickListener { saveProject() }
        return view
    }

    private fun saveProject() {
        val edited = project
        ProjectFormUtils.saveFields(edited, fields)
        subscriptions.add("ToolProjectMenu.save", Completable.fromAction { if (mode.isEdition) DataLayer.projects().saveDetails(edited) else DataLayer.projects().save(edited) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { Controller.configurator().ui().closeProjectMenu() })
    }
}
