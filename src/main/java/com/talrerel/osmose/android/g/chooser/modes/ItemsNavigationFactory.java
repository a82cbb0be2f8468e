/*
 * Maps a chooser NavigationItem to a ChooserItemsAccessories fragment. Only the three item-listing
 * content types are accepted, so CATEGORIES_OF_SECTION items are rejected with
 * IllegalArgumentException. Tags and construction are inherited from BaseNavigationFactory.
 */
package com.talrerel.osmose.android.g.chooser.modes;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.talrerel.osmose.android.activities.chooser.leaf.ChooserItemsAccessories;
import com.talrerel.osmose.android.interfaces.controllers.BaseController;
import com.talrerel.osmose.android.framework.controllers.ContentSupplier;
import com.talrerel.osmose.android.navigation.chooser.CatalogNavigator;

public final class ItemsNavigationFactory extends BaseNavigationFactory {
    @Override
    public final Fragment createFragment(CatalogNavigator.NavigationItem navigationItem) {
        com.talrerel.osmose.android.g.chooser.modes.NavigationItem castedNavigationItem = (com.talrerel.osmose.android.g.chooser.modes.NavigationItem) navigationItem;
        // A NavigationItem built from a section and a category whose hasSubCategories() is true
        // gets type CATEGORIES_OF_SECTION and lands in the default branch, so with this factory
        // such items throw instead of opening a fragment.
        switch (castedNavigationItem.type) {
            case ALL_ITEMS_WITH_SECTIONS:
            case ITEMS_OF_CATEGORY:
            case SPRINGBOARD_ITEMS:
                return ChooserItemsAccessories.factory.newInstance(castedNavigationItem);
            default:
                throw new IllegalArgumentException("Unsupported content type : "+castedNavigationItem.type);
        }
    }

    public ItemsNavigationFactory(
            Bundle savedInstanceState,
            int fragmentContainerId,
            ContentSupplier contentSupplier,
            CatalogNavigator.FragmentManagerProvider fragmentManagerProvider,
            BaseController.ControllerInstanceKey controllerInstanceKey) {
        super(savedInstanceState, fragmentContainerId, contentSupplier, fragmentManagerProvider, controllerInstanceKey);
    }
}
