/*
 * Maps two CatalogItemMenu enums to case numbers through ordinal-indexed int arrays filled once in
 * the static initializer: Dimensions gives PARAMETRIC_DIMENSIONS 1 and
 * PARAMETRIC_DIMENSIONS_OPTISSIME 2, and Action gives ADD_TO_CART 1, DISPLAY_CATEGORY 2 and
 * VISUALIZE 3.
 */
package com.talrerel.osmose.android.activities.cart;

import com.talrerel.osmose.android.services.catalog.actions.CatalogItemMenu;
import kotlin.Metadata;

/* Case indices used by switches over catalog item dimension modes and actions. */
@Metadata(mv = {1, 1, 11})
public final class ParametricDimensionsSwitchMap {
    // Any Dimensions constant besides the two assigned below reads 0, the array's default value.
    public static final int[] $SwitchMap$com$talrerel$osmose$android$services$catalog$actions$CatalogItemMenu$Dimensions = new int[CatalogItemMenu.Dimensions.values().length];
    public static final int[] $SwitchMap$com$talrerel$osmose$android$services$catalog$actions$CatalogItemMenu$Action;

    static {
        $SwitchMap$com$talrerel$osmose$android$services$catalog$actions$CatalogItemMenu$Dimensions[CatalogItemMenu.Dimensions.PARAMETRIC_DIMENSIONS.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$services$catalog$actions$CatalogItemMenu$Dimensions[CatalogItemMenu.Dimensions.PARAMETRIC_DIMENSIONS_OPTISSIME.ordinal()] = 2;
        // Allocated here rather than at its declaration, sized by Action.values().length so each
        // Action ordinal is in range.
        $SwitchMap$com$talrerel$osmose$android$services$catalog$actions$CatalogItemMenu$Action = new int[CatalogItemMenu.Action.values().length];
        $SwitchMap$com$talrerel$osmose$android$services$catalog$actions$CatalogItemMenu$Action[CatalogItemMenu.Action.ADD_TO_CART.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$services$catalog$actions$CatalogItemMenu$Action[CatalogItemMenu.Action.DISPLAY_CATEGORY.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$services$catalog$actions$CatalogItemMenu$Action[CatalogItemMenu.Action.VISUALIZE.ordinal()] = 3;
    }
}
