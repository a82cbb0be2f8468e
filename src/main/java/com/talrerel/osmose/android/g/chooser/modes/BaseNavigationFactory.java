/*
 * Builds the fragment tag shared by the chooser navigation factories in this package. Subclasses
 * supply only createFragment, and each passes all of its constructor arguments to CatalogNavigator
 * unchanged.
 */
package com.talrerel.osmose.android.g.chooser.modes;

import android.os.Bundle;

import com.talrerel.osmose.android.interfaces.controllers.BaseController;
import com.talrerel.osmose.android.framework.controllers.ContentSupplier;
import com.talrerel.osmose.android.navigation.chooser.CatalogNavigator;

abstract class BaseNavigationFactory extends CatalogNavigator {
    @Override public String createTag(CatalogNavigator.NavigationItem navigationItem) {
        com.talrerel.osmose.android.g.chooser.modes.NavigationItem castedNavigationItem = (com.talrerel.osmose.android.g.chooser.modes.NavigationItem) navigationItem;
        return "NavigationFragmentTag_"+
                castedNavigationItem.type.name() + "_" +
                controllerKey.name() + "_" +
                (castedNavigationItem.section.isPresent() ? castedNavigationItem.section.get().hashCode() : "nosection") + "_" +
                (castedNavigationItem.category.isPresent() ? castedNavigationItem.category.get().hashCode() : "nocategory");
    }

    BaseNavigationFactory(
            Bundle savedInstanceState,
            int fragmentContainerId,
            ContentSupplier contentSupplier,
            CatalogNavigator.FragmentManagerProvider fragmentManagerProvider,
            BaseController.ControllerInstanceKey controllerInstanceKey) {
        super(savedInstanceState, fragmentContainerId, contentSupplier, fragmentManagerProvider, controllerInstanceKey);
    }
}
