/*
 * One static initializer fills two int tables: OpeningSource ordinals map to cases 1 and 2, and
 * OpeningTarget ordinals map to cases 1 to 4. Here the two deep-link targets have their numbers
 * swapped compared with AppOpeningTargetSwitchMap. Each table therefore only matches the switch
 * that reads it.
 */
package com.talrerel.osmose.android.util;

// Ordinal-to-case lookup tables used by switches over AppOpeningManager enums.
public final class AppOpeningTypeSwitchMap {
    public static final int[] $SwitchMap$com$talrerel$osmose$android$util$AppOpeningManager$OpeningSource = new int[AppOpeningManager.OpeningSource.values().length];
    /**
     * A blank final created in the static block after the OpeningSource entries; it is sized from
     * values(), so any unassigned constant reads 0.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$android$util$AppOpeningManager$OpeningTarget;

    static {
        $SwitchMap$com$talrerel$osmose$android$util$AppOpeningManager$OpeningSource[AppOpeningManager.OpeningSource.APP_START.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$util$AppOpeningManager$OpeningSource[AppOpeningManager.OpeningSource.DEEP_LINK.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$util$AppOpeningManager$OpeningTarget = new int[AppOpeningManager.OpeningTarget.values().length];
        $SwitchMap$com$talrerel$osmose$android$util$AppOpeningManager$OpeningTarget[AppOpeningManager.OpeningTarget.CONFIGURATOR.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$util$AppOpeningManager$OpeningTarget[AppOpeningManager.OpeningTarget.DEEP_LINK_WITH_PERMISSION.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$util$AppOpeningManager$OpeningTarget[AppOpeningManager.OpeningTarget.DEEP_LINK_NO_PERMISSION.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$android$util$AppOpeningManager$OpeningTarget[AppOpeningManager.OpeningTarget.HOME.ordinal()] = 4;
    }
}
