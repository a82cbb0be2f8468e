/*
 * Holds a lookup table from each CatalogSource ordinal to a small case number used by switch
 * statements.
 */
package com.talrerel.osmose.android.activities.catalog;

import com.talrerel.osmose.android.controller.base.catalog.CatalogSource;

public final class ParametricSwitchMap {
    // Maps each CatalogSource ordinal to its switch case index
    public static final int[] $SwitchMap$com$talrerel$osmose$android$controller$base$catalog$CatalogSource = new int[CatalogSource.values().length];

    static {
        // BOOKMARKS, CATALOG and COLLECTION get cases 1, 2 and 3.
        $SwitchMap$com$talrerel$osmose$android$controller$base$catalog$CatalogSource[CatalogSource.BOOKMARKS.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$controller$base$catalog$CatalogSource[CatalogSource.CATALOG.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$controller$base$catalog$CatalogSource[CatalogSource.COLLECTION.ordinal()] = 3;
    }
}
