/*
 * Supplies eleven int lookup tables that map enum constants to case numbers by ordinal: nine over
 * Chooser.Tab, one over CatalogView.Placement and one over Chooser.Element.Kind. The static
 * initializer fills each table once, and it creates each field that has no initializer just before
 * filling it. All nine Tab tables use the same numbering, ACCESSORIES 1, SHADES 2, THEMES 3, but
 * they are separate arrays, so editing one leaves the others as they are. A constant not listed in
 * a table keeps the default 0.
 */
package com.talrerel.osmose.android.activities.cart;

import com.talrerel.osmose.android.views.catalog.CatalogView;
import com.talrerel.osmose.core.data.config.chooser.Chooser;
import kotlin.Metadata;

/* Case indices used by switches over chooser tabs, chooser placements and chooser element kinds. */
@Metadata(mv = {1, 1, 11})
public final class ChooserTabsSwitchMap {
    // Sized by Chooser.Tab.values().length so any Tab ordinal indexes it; if Tab gains a constant,
    // that constant reads 0 here until a line assigns it.
    public static final int[] $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab = new int[Chooser.Tab.values().length];
    public static final int[] $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$;
    // Numbers the three chooser placements in the same order as the tabs, CHOOSER_ACCESSORIES 1,
    // CHOOSER_SHADES 2, CHOOSER_THEMES 3, so a tab and its placement share a case number; every
    // other placement reads 0.
    public static final int[] $SwitchMap$com$talrerel$osmose$android$views$catalog$CatalogView$Placement;
    public static final int[] $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$;
    // Only ACCESSORY and STRUCTURE get numbers, 1 and 2; any other Kind constant reads 0.
    public static final int[] $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Element$Kind;
    public static final int[] $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$;
    public static final int[] $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$$;
    public static final int[] $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$$$;
    public static final int[] $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$$$$;
    public static final int[] $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$$$$$;
    public static final int[] $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$$$$$$;

    static {
        // The tab numbering comes from these assignments, not from ordinals: if THEMES had ordinal
        // 0, index 0 would still hold 3.
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab[Chooser.Tab.ACCESSORIES.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab[Chooser.Tab.SHADES.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab[Chooser.Tab.THEMES.ordinal()] = 3;
        // Each later table is allocated right before its own assignments, so every array is
        // complete once this block ends.
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$ = new int[Chooser.Tab.values().length];
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$[Chooser.Tab.ACCESSORIES.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$[Chooser.Tab.SHADES.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$[Chooser.Tab.THEMES.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$android$views$catalog$CatalogView$Placement = new int[CatalogView.Placement.values().length];
        $SwitchMap$com$talrerel$osmose$android$views$catalog$CatalogView$Placement[CatalogView.Placement.CHOOSER_ACCESSORIES.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$views$catalog$CatalogView$Placement[CatalogView.Placement.CHOOSER_SHADES.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$views$catalog$CatalogView$Placement[CatalogView.Placement.CHOOSER_THEMES.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$ = new int[Chooser.Tab.values().length];
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$[Chooser.Tab.ACCESSORIES.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$[Chooser.Tab.SHADES.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$[Chooser.Tab.THEMES.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Element$Kind = new int[Chooser.Element.Kind.values().length];
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Element$Kind[Chooser.Element.Kind.ACCESSORY.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Element$Kind[Chooser.Element.Kind.STRUCTURE.ordinal()] = 2;
        // Declared final without an initializer, so this assignment in the static block is the
        // only one the language allows; a second assignment would not compile.
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$ = new int[Chooser.Tab.values().length];
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$[Chooser.Tab.ACCESSORIES.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$[Chooser.Tab.SHADES.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$[Chooser.Tab.THEMES.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$$ = new int[Chooser.Tab.values().length];
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$$[Chooser.Tab.ACCESSORIES.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$$[Chooser.Tab.SHADES.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$$[Chooser.Tab.THEMES.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$$$ = new int[Chooser.Tab.values().length];
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$$$[Chooser.Tab.ACCESSORIES.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$$$[Chooser.Tab.SHADES.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$$$[Chooser.Tab.THEMES.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$$$$ = new int[Chooser.Tab.values().length];
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$$$$[Chooser.Tab.ACCESSORIES.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$$$$[Chooser.Tab.SHADES.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$$$$[Chooser.Tab.THEMES.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$$$$$ = new int[Chooser.Tab.values().length];
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$$$$$[Chooser.Tab.ACCESSORIES.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$$$$$[Chooser.Tab.SHADES.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$$$$$[Chooser.Tab.THEMES.ordinal()] = 3;
        // Last of the nine Tab tables; like the rest it is a distinct array with identical
        // contents, sized by Tab.values().length.
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$$$$$$ = new int[Chooser.Tab.values().length];
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$$$$$$[Chooser.Tab.ACCESSORIES.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$$$$$$[Chooser.Tab.SHADES.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$data$config$chooser$Chooser$Tab$$$$$$$$[Chooser.Tab.THEMES.ordinal()] = 3;
    }
}
