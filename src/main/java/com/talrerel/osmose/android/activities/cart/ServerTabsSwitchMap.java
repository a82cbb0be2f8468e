/*
 * Maps the five FurnitureDescTabs.ServerTabs constants listed in the static initializer to 1
 * through 5 in an int array indexed by ordinal, built once when the class initializes.
 */
package com.talrerel.osmose.android.activities.cart;

import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs;
import kotlin.Metadata;

/* Case indices used by switches over furniture description server tabs. */
@Metadata(mv = {1, 1, 11})
public final class ServerTabsSwitchMap {
    // The numbers come from assignment order, ALBUM 1 to REVIEWS 5, so reordering the enum moves
    // indexes but not the number each tab returns; a tab not assigned reads 0.
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$FurnitureDescTabs$ServerTabs = new int[FurnitureDescTabs.ServerTabs.values().length];

    static {
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$FurnitureDescTabs$ServerTabs[FurnitureDescTabs.ServerTabs.ALBUM.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$FurnitureDescTabs$ServerTabs[FurnitureDescTabs.ServerTabs.DETAILS.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$FurnitureDescTabs$ServerTabs[FurnitureDescTabs.ServerTabs.MORE_DETAILS.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$FurnitureDescTabs$ServerTabs[FurnitureDescTabs.ServerTabs.PRESENTATION.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$enums$furniture$FurnitureDescTabs$ServerTabs[FurnitureDescTabs.ServerTabs.REVIEWS.ordinal()] = 5;
    }
}
