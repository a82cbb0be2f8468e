/*
 * Maps each DisplayState ordinal to a switch case number: DISPLAYED reads 1, and any other state
 * reads 0, so it takes the default branch.
 */
package com.talrerel.osmose.android.activities.splashscreen;

import com.talrerel.osmose.core.controller.error.ErrorConverter.DisplayState;

import kotlin.Metadata;

// Ordinal lookup table used by switches over DisplayState.
@Metadata(mv = {1, 1, 11})
public final class DisplayStateSwitchMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] iArr = new int[DisplayState.values().length];
        $EnumSwitchMapping$0 = iArr;
        iArr[DisplayState.DISPLAYED.ordinal()] = 1;
    }
}
