/*
 * Maps CatalogToolbar.Action to case numbers, SORT to 1 and SEARCH to 2, through an int array
 * indexed by ordinal and filled once in the static initializer; other actions read 0.
 */
package com.talrerel.osmose.android.activities.cart;

import com.talrerel.osmose.android.views.catalog.CatalogToolbar;
import kotlin.Metadata;

/* Case indices used by switches over catalog toolbar actions. */
@Metadata(mv = {1, 1, 11})
public final class SortSearchSwitchMap {
    public static final int[] $SwitchMap$com$talrerel$osmose$android$views$catalog$CatalogToolbar$Action = new int[CatalogToolbar.Action.values().length];

    static {
        $SwitchMap$com$talrerel$osmose$android$views$catalog$CatalogToolbar$Action[CatalogToolbar.Action.SORT.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$views$catalog$CatalogToolbar$Action[CatalogToolbar.Action.SEARCH.ordinal()] = 2;
    }
}
