/*
 * Maps each ChooserButtons ordinal to a switch case number: SEARCH reads 1, and any other button
 * reads the int default 0, so it falls to the default branch.
 */
package com.talrerel.osmose.android.activities.chooser.navigation;

import com.talrerel.osmose.android.interfaces.controllers.ChooserController.ChooserButtons;

import kotlin.Metadata;

// Ordinal lookup table used by switches over ChooserButtons.
@Metadata(mv = {1, 1, 11})
public final class SearchModeSwitchMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] iArr = new int[ChooserButtons.values().length];
        $EnumSwitchMapping$0 = iArr;
        iArr[ChooserButtons.SEARCH.ordinal()] = 1;
    }
}
