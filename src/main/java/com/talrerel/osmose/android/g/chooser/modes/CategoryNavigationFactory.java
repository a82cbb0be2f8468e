/*
 * Maps a chooser NavigationItem to the fragment that shows it and covers every ContentType.
 * Sections with sub-categories get a ChooserCategoryShades fragment, and the three item-listing
 * types get a fragment from the ChooserItemsShades factory. Tag creation and construction are
 * inherited from BaseNavigationFactory.
 */
package com.talrerel.osmose.android.g.chooser.modes;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.talrerel.osmose.android.activities.chooser.content.ChooserBaseFragment;
import com.talrerel.osmose.android.activities.choosers.categories.shades.ChooserCategoryShades;
import com.talrerel.osmose.android.activities.chooser.leaf.ChooserItemsShades;
import com.talrerel.osmose.android.interfaces.controllers.BaseController;
import com.talrerel.osmose.android.framework.controllers.ContentSupplier;
import com.talrerel.osmose.android.navigation.chooser.CatalogNavigator;

public final class CategoryNavigationFactory extends BaseNavigationFactory {
    @Override public final Fragment createFragment(CatalogNavigator.NavigationItem navigationItem) {
        com.talrerel.osmose.android.g.chooser.modes.NavigationItem castedNavigationItem = (com.talrerel.osmose.android.g.chooser.modes.NavigationItem) navigationItem;
        // A null type makes this switch throw NullPointerException before any case is checked.
        switch (castedNavigationItem.type) {
            case CATEGORIES_OF_SECTION: {
                // Unlike the item cases, this fragment is created here, and its arguments come
                // from a fresh Bundle that ChooserBaseFragment.Companion.initArgs fills from the
                // navigation item before setArguments attaches it.
                ChooserCategoryShades categoryFragment = new ChooserCategoryShades();
                Bundle arguments = new Bundle();
                ChooserBaseFragment.Companion.initArgs(arguments, castedNavigationItem);
                categoryFragment.setArguments(arguments);
                return categoryFragment;
            }
            // The three item-listing types share one factory call, which receives the whole item,
            // type included, rather than separate arguments.
            case ALL_ITEMS_WITH_SECTIONS:
            case ITEMS_OF_CATEGORY:
            case SPRINGBOARD_ITEMS:
                return ChooserItemsShades.factory.newInstance(castedNavigationItem);
            default:
                throw new IllegalArgumentException("Unsupported content type : "+castedNavigationItem.type);
        }
    }

    public CategoryNavigationFactory(
            Bundle savedInstanceState,
            int fragmentContainerId,
            ContentSupplier contentSupplier,
            CatalogNavigator.FragmentManagerProvider fragmentManagerProvider,
            BaseController.ControllerInstanceKey controllerInstanceKey) {
        super(savedInstanceState, fragmentContainerId, contentSupplier, fragmentManagerProvider, controllerInstanceKey);
    }
}
