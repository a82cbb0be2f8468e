/*
 * A static initializer fills a single int table, indexed by LinkType ordinal, with case numbers 1
 * through 5, one for each listed constant. A switch reads the number for a constant instead of its
 * ordinal, so the case labels stay fixed even if the enum's declaration order changes.
 */
package com.talrerel.osmose.android.util;

// Ordinal-to-case lookup table used by switches over AppOpeningManager.LinkType.
public final class AppOpeningCategorySwitchMap {
    /**
     * The table is sized from values(), so every constant has a slot, and a constant not assigned
     * below keeps the default 0.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$android$util$AppOpeningManager$LinkType = new int[AppOpeningManager.LinkType.values().length];

    static {
        $SwitchMap$com$talrerel$osmose$android$util$AppOpeningManager$LinkType[AppOpeningManager.LinkType.CATEGORY_OPENING.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$util$AppOpeningManager$LinkType[AppOpeningManager.LinkType.DATASHEET_OPENING.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$util$AppOpeningManager$LinkType[AppOpeningManager.LinkType.FURNITURE_OPENING.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$android$util$AppOpeningManager$LinkType[AppOpeningManager.LinkType.HOME_OPENING.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$android$util$AppOpeningManager$LinkType[AppOpeningManager.LinkType.NOT_RECOGNIZED.ordinal()] = 5;
    }
}
