/*
 * Turns project navigation items into fragments and tags. List and search-result items open a
 * ProjectsFragment, and a single-project item opens a ProjectDetailsFragment that carries a copy
 * of the project. Tags combine the project id, the list type and the inherited controllerKey, so
 * the same project shown under a different type or controller key gets a distinct tag.
 */
package com.talrerel.osmose.android.navigation.project;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.talrerel.osmose.android.activities.fragments.BaseFragment;
import com.talrerel.osmose.android.activities.fragments.projects.ProjectsFragment;
import com.talrerel.osmose.android.activities.fragments.projects.ProjectDetailsFragment;
import com.talrerel.osmose.android.interfaces.controllers.BaseController;
import com.talrerel.osmose.android.framework.controllers.ContentSupplier;
import com.talrerel.osmose.android.navigation.chooser.CatalogNavigator;
import com.talrerel.osmose.core.model.objects.runtime.Project;

import java.io.Serializable;

public final class ProjectNavigationFactory extends CatalogNavigator {
    /**
     * For example, project id 42 with SINGLE_PROJECT gives
     * NavigationFragmentTag_42_SINGLE_PROJECT_<key>. An item with no project skips the id and
     * gives NavigationFragmentTag__PROJECT_LIST_<key>, with a double underscore.
     */
    @Override public final String createTag(CatalogNavigator.NavigationItem navigationItem) {
        ProjectNavigationItem castedNavigationItem = (ProjectNavigationItem) navigationItem;
        StringBuilder stringBuilder = new StringBuilder("NavigationFragmentTag_");
        if (castedNavigationItem.project.isPresent()) {
            stringBuilder.append(castedNavigationItem.project.get().id());
        }
        // Always add the type, and the controller instance key.
        stringBuilder.append("_" + castedNavigationItem.type.name() + "_" +
                controllerKey.name());
        return stringBuilder.toString();
    }

    @Override
    public final Fragment createFragment( CatalogNavigator.NavigationItem navigationItem ) {
        ProjectNavigationItem castedNavigationItem = (ProjectNavigationItem) navigationItem;
        switch ( castedNavigationItem.type ) {
            case PROJECT_LIST:
                return ProjectsFragment.create( controllerKey, castedNavigationItem );
            case SINGLE_PROJECT: {
                // SINGLE_PROJECT needs a present project, because Guava's Optional.get throws
                // IllegalStateException when the value is absent. The fragment receives the result
                // of project.copy() rather than the item's own Project reference.
                Project project = castedNavigationItem.project.get().copy();
                ProjectDetailsFragment fragment = new ProjectDetailsFragment();
                Bundle arguments = new Bundle();
                // Projects shown inside their own activity use the normal layout, otherwise the drawer one.
                BaseFragment.putArgs( arguments,
                        controllerKey == BaseController.ControllerInstanceKey.PROJECTS_IN_ACTIVITY
                                ? BaseFragment.FragmentMode.NORMAL
                                : BaseFragment.FragmentMode.DRAWER,
                        null );
                // The cast throws ClassCastException if the copied Project is not Serializable.
                // The value is stored under PROJECT_KEY, the key any reader of these arguments
                // must use.
                arguments.putSerializable( "PROJECT_KEY", (Serializable) project );
                fragment.setArguments( arguments );
                return fragment;
            }
            // Search results reuse the list fragment, and ProjectsFragment.create receives the
            // item, whose type is SEARCH_RESULT rather than PROJECT_LIST.
            case SEARCH_RESULT:
                return ProjectsFragment.create( controllerKey, castedNavigationItem );
            default:
                throw new IllegalArgumentException("Unsupported content type : "+castedNavigationItem.type);
        }
    }

    public ProjectNavigationFactory (
            Bundle savedInstanceState,
            int fragmentContainerId,
            ContentSupplier contentSupplier,
            CatalogNavigator.FragmentManagerProvider fragmentManagerProvider,
            BaseController.ControllerInstanceKey controllerInstanceKey ) {
        super(savedInstanceState, fragmentContainerId, contentSupplier, fragmentManagerProvider, controllerInstanceKey);
    }
}
