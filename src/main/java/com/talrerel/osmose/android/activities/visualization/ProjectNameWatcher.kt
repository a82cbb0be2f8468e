package com.talrerel.osmose.android.activities.visualization

import android.text.Editable
import android.text.TextWatcher
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.ProjectFormUtils.ProjectField

/**
 * Refuses an empty project name in the project menu: it watches the name field of the menu being
 * configured and, while the name is empty, shows why on the field, turns the creation button off
 * and keeps the details from being stored.
 */
internal class ProjectNameWatcher(private val configurer: ProjectMenuViewConfigurer) : TextWatcher {

    init {
        configurer.fragment.menuView?.fields?.get(ProjectField.NAME)?.addTextChangedListener(this)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        val fragment = configurer.fragment
        val view = fragment.menuView ?: return
        val isValid = s.toString().trim().isNotEmpty()
        view.isNameValid = isValid
        view.fields[ProjectField.NAME]?.error = if (isValid) null else fragment.getString(R.string.project_name_required)
        if (view.hasCreationButton()) {
            view.creationButton.isEnabled = isValid
        }
    }
}
