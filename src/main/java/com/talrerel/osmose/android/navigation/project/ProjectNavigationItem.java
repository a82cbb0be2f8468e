/*
 * Pairs a ProjectListType with an optional Project, compared and hashed by both fields.
 */
package com.talrerel.osmose.android.navigation.project;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.navigation.chooser.CatalogNavigator;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.utils.BaseUtils;

public class ProjectNavigationItem implements CatalogNavigator.NavigationItem {
    public final ProjectListType type;
    public final Optional<Project> project;

    public ProjectNavigationItem(final ProjectListType type, final Optional<Project> project) {
        this.type = type;
        this.project = project;
    }

    public final ProjectListType getType() {
        return type;
    }

    @Override
    public boolean equals(final Object another) {
        // Because of the exact-class check, a subclass instance never equals a
        // ProjectNavigationItem.
        if (another == null || another.getClass() != ProjectNavigationItem.class) {
            return false;
        }
        ProjectNavigationItem that = (ProjectNavigationItem) another;
        if (!BaseUtils.equal(this.type, that.type)) {
            return false;
        } else if (!BaseUtils.equal(this.project, that.project)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Combines type and then project, the same fields that equals compares, so equal items
        // share a hash.
        return BaseUtils.hash(BaseUtils.hash(0, type), project);
    }

    /**
     * Builds a new item over the same type and the same Optional reference, so the Project inside
     * is shared between both items.
     */
    public final ProjectNavigationItem copy() {
        return new ProjectNavigationItem(type, project);
    }

    @Override
    public final boolean isFilterable() { return false; }

    public enum ProjectListType {
        /**
         * ProjectNavigationFactory sends PROJECT_LIST and SEARCH_RESULT to the list fragment, and
         * sends SINGLE_PROJECT to the details fragment, which needs a present project.
         */
        PROJECT_LIST,
        SEARCH_RESULT,
        SINGLE_PROJECT
    }
}
