/*
 * One static initializer fills two int tables. The first maps OpeningTarget ordinals to cases 1 to
 * 4. In the second, indexed by LinkType ordinal, only FURNITURE_OPENING gets a case, 1. The
 * numbering is separate from the sibling tables for the same enums.
 */
package com.talrerel.osmose.android.util;

// Ordinal-to-case lookup tables used by switches over AppOpeningManager enums.
public final class AppOpeningTargetSwitchMap {
    public static final int[] $SwitchMap$com$talrerel$osmose$android$util$AppOpeningManager$OpeningTarget = new int[AppOpeningManager.OpeningTarget.values().length];
    /**
     * A blank final assigned inside the static block. Every LinkType other than FURNITURE_OPENING
     * reads 0, which matches no case number.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$android$util$AppOpeningManager$LinkType;

    static {
        $SwitchMap$com$talrerel$osmose$android$util$AppOpeningManager$OpeningTarget[AppOpeningManager.OpeningTarget.CONFIGURATOR.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$util$AppOpeningManager$OpeningTarget[AppOpeningManager.OpeningTarget.DEEP_LINK_NO_PERMISSION.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$util$AppOpeningManager$OpeningTarget[AppOpeningManager.OpeningTarget.DEEP_LINK_WITH_PERMISSION.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$android$util$AppOpeningManager$OpeningTarget[AppOpeningManager.OpeningTarget.HOME.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$android$util$AppOpeningManager$LinkType = new int[AppOpeningManager.LinkType.values().length];
        $SwitchMap$com$talrerel$osmose$android$util$AppOpeningManager$LinkType[AppOpeningManager.LinkType.FURNITURE_OPENING.ordinal()] = 1;
    }
}
