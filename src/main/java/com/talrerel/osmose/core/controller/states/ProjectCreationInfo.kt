/*
 * Holds draft project fields, filled either from another draft or from an existing Project. The
 * draft overload merges selectively unless override is set; the Project overload marks the data
 * unchanged.
 */
package com.talrerel.osmose.core.controller.states

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import java.io.Serializable

/**
 * Used to store information about a new project before [Project] object is made definitive.
 */
class ProjectCreationInfo : Serializable {
    var projectPhoto: String? = null
    @JvmField var customerNameTag: LocalTag? = null
    @JvmField var loginTag: LocalTag? = null
    /**
     * Starts true, so a fresh draft counts as changed until filled from a Project.
     */
    @JvmField var changed: Boolean = true
    @JvmField var projectName: String = ""

    fun setProjectName(name: String) {
        projectName = name
    }

    fun initWith(
        other: Optional<ProjectCreationInfo>,
        override: Boolean
    ) {
        // An absent Optional leaves every field untouched.
        if (other.isPresent) {
            // Copied whatever override is, unlike the fields below.
            changed = other.get()!!.changed
            // Without override, only non-null or non-empty values replace the current ones, e.g.
            // another draft with an empty name keeps this one's name.
            if (override || other.get()!!.projectPhoto != null) {
                projectPhoto = other.get()!!.projectPhoto
            }
            if (override || other.get()!!.projectName.length != 0) {
                projectName = other.get()!!.projectName
            }
            if (override || other.get()!!.customerNameTag != null) {
                customerNameTag = other.get()!!.customerNameTag
            }
            if (override || other.get()!!.loginTag != null) {
                loginTag = other.get()!!.loginTag
            }
        }
    }

    fun initWith(project: Project) {
        // Values read from an existing Project count as unchanged; each tag is the first of its
        // category, or null.
        this.changed = false
        projectPhoto = project.photo().orNull()
        projectName = project.name()
        customerNameTag =
            project.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME).orNull()
        loginTag =
            project.firstTagOfCategory(LocalTag.ProjectTagCategory.USER_LOGIN).orNull()
    }
}
