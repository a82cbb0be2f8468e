/*
 * Maps a chooser NavigationItem to a ChooserItemsThemes fragment for the three item-listing
 * content types. CATEGORIES_OF_SECTION is rejected with IllegalArgumentException. Tag creation and
 * construction are inherited from BaseNavigationFactory.
 */
package com.talrerel.osmose.android.g.chooser.modes;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.talrerel.osmose.android.activities.chooser.leaf.ChooserItemsThemes;
import com.talrerel.osmose.android.interfaces.controllers.BaseController;
import com.talrerel.osmose.android.framework.controllers.ContentSupplier;
import com.talrerel.osmose.android.navigation.chooser.CatalogNavigator;

public final class SpringboardNavigationFactory extends BaseNavigationFactory {
    @Override
    public final Fragment createFragment(CatalogNavigator.NavigationItem navigationItem) {
        com.talrerel.osmose.android.g.chooser.modes.NavigationItem castedNavigationItem = (com.talrerel.osmose.android.g.chooser.modes.NavigationItem) navigationItem;
        // All three accepted types go to the same factory call, which receives the whole item. A
        // null type throws NullPointerException at the switch. A category with sub-categories,
        // which NavigationItem types as CATEGORIES_OF_SECTION, ends in the default branch.
        switch (castedNavigationItem.type) {
            case ALL_ITEMS_WITH_SECTIONS:
            case ITEMS_OF_CATEGORY:
            case SPRINGBOARD_ITEMS:
                return ChooserItemsThemes.factory.newInstance(castedNavigationItem);
            default:
                throw new IllegalArgumentException("Unsupported content type : "+castedNavigationItem.type);
        }
    }

    public SpringboardNavigationFactory(
            Bundle savedInstanceState,
            int fragmentContainerId,
            ContentSupplier contentSupplier,
            CatalogNavigator.FragmentManagerProvider fragmentManagerProvider,
            BaseController.ControllerInstanceKey controllerInstanceKey) {
        super(savedInstanceState, fragmentContainerId, contentSupplier, fragmentManagerProvider, controllerInstanceKey);
    }
}
