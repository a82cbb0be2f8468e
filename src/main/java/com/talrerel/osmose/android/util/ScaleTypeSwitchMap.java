/*
 * One static initializer fills two int tables indexed by ScaleType ordinal. Each gives FIT_CENTER
 * case 1 and CENTER_CROP case 2, and any other constant reads 0.
 */
package com.talrerel.osmose.android.util;

import com.talrerel.osmose.core.utils.ScaleType;

// Ordinal-to-case lookup tables used by switches over ScaleType.
public final class ScaleTypeSwitchMap {
    public static final int[] $SwitchMap$com$talrerel$osmose$core$utils$ScaleType = new int[ScaleType.values().length];
    /**
     * Holds the same contents as the table above, under a name ending in $, and is created inside
     * the static block.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$utils$ScaleType$;

    static {
        $SwitchMap$com$talrerel$osmose$core$utils$ScaleType[ScaleType.FIT_CENTER.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$utils$ScaleType[ScaleType.CENTER_CROP.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$utils$ScaleType$ = new int[ScaleType.values().length];
        $SwitchMap$com$talrerel$osmose$core$utils$ScaleType$[ScaleType.FIT_CENTER.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$utils$ScaleType$[ScaleType.CENTER_CROP.ordinal()] = 2;
    }
}
