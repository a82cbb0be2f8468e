/*
 * Holds the default project sorting, by date, as a shared interface constant.
 */
package com.talrerel.osmose.android.util;

import com.talrerel.osmose.core.model.enums.project.ProjectSorting;

public interface ProjectSortingDefaults {
    public static final ProjectSorting DEFAULT_SORTING = ProjectSorting.DATE;
}
