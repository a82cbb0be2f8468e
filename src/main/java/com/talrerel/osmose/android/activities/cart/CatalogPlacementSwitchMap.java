/*
 * Holds two lookup tables that turn a CatalogView.Placement constant into a small case number,
 * each an int array indexed by the constant's ordinal. The static initializer fills both arrays
 * once, when the class is first used, so the numbers stay right whatever order the Placement enum
 * has at run time. A placement not assigned in a table keeps Java's default 0, which is outside
 * every case number set here.
 */
package com.talrerel.osmose.android.activities.cart;

import com.talrerel.osmose.android.views.catalog.CatalogView;
import kotlin.Metadata;

/* Case indices used by switches over catalog view placements. */
@Metadata(mv = {1, 1, 11})
public final class CatalogPlacementSwitchMap {
    // Sized from values().length so every Placement ordinal is a valid index; six placements get 1
    // to 6 below and any other placement reads 0.
    public static final int[] $SwitchMap$com$talrerel$osmose$android$views$catalog$CatalogView$Placement = new int[CatalogView.Placement.values().length];
    // Second table over the same enum with its own numbering of ten placements: CATALOG_IN_DRAWER
    // is 1 here but 2 in the first table, so the two arrays are not interchangeable.
    public static final int[] $SwitchMap$com$talrerel$osmose$android$views$catalog$CatalogView$Placement$;

    static {
        $SwitchMap$com$talrerel$osmose$android$views$catalog$CatalogView$Placement[CatalogView.Placement.CATALOG_IN_ACTIVITY.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$views$catalog$CatalogView$Placement[CatalogView.Placement.CATALOG_IN_DRAWER.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$views$catalog$CatalogView$Placement[CatalogView.Placement.CATALOG_IN_VISUALIZATION.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$android$views$catalog$CatalogView$Placement[CatalogView.Placement.CATALOG_DATASHEET_IN_VISUALIZATION.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$android$views$catalog$CatalogView$Placement[CatalogView.Placement.CATALOG_REPLACEMENT_IN_VISUALIZATION.ordinal()] = 5;
        $SwitchMap$com$talrerel$osmose$android$views$catalog$CatalogView$Placement[CatalogView.Placement.CATALOG_SEARCH_IN_DRAWER.ordinal()] = 6;
        // Allocated inside the static block because the final field has no initializer and must be
        // assigned exactly once here.
        $SwitchMap$com$talrerel$osmose$android$views$catalog$CatalogView$Placement$ = new int[CatalogView.Placement.values().length];
        $SwitchMap$com$talrerel$osmose$android$views$catalog$CatalogView$Placement$[CatalogView.Placement.CATALOG_IN_DRAWER.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$views$catalog$CatalogView$Placement$[CatalogView.Placement.CATALOG_SEARCH_IN_DRAWER.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$views$catalog$CatalogView$Placement$[CatalogView.Placement.BOOKMARKS_IN_VISUALIZATION.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$android$views$catalog$CatalogView$Placement$[CatalogView.Placement.CATALOG_DATASHEET_IN_VISUALIZATION.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$android$views$catalog$CatalogView$Placement$[CatalogView.Placement.CATALOG_IN_VISUALIZATION.ordinal()] = 5;
        $SwitchMap$com$talrerel$osmose$android$views$catalog$CatalogView$Placement$[CatalogView.Placement.CATALOG_REPLACEMENT_IN_VISUALIZATION.ordinal()] = 6;
        $SwitchMap$com$talrerel$osmose$android$views$catalog$CatalogView$Placement$[CatalogView.Placement.COLLECTION_IN_VISUALIZATION.ordinal()] = 7;
        $SwitchMap$com$talrerel$osmose$android$views$catalog$CatalogView$Placement$[CatalogView.Placement.CATALOG_IN_HOME_PRIMARY.ordinal()] = 8;
        $SwitchMap$com$talrerel$osmose$android$views$catalog$CatalogView$Placement$[CatalogView.Placement.CATALOG_IN_HOME_SECONDARY.ordinal()] = 9;
        $SwitchMap$com$talrerel$osmose$android$views$catalog$CatalogView$Placement$[CatalogView.Placement.CATALOG_IN_ACTIVITY.ordinal()] = 10;
    }
}
