/*
 * Gives four DownloadMode constants case numbers 1 to 4 by ordinal for one switch, so ALL reads 1
 * and REQUIRED_WITH_PHOTOS reads 4.
 */
package com.talrerel.osmose.android.activities.splashscreen;

import com.talrerel.osmose.core.datalayer.enums.DownloadMode;

import kotlin.Metadata;

// Ordinal lookup table used by switches over DownloadMode.
@Metadata(mv = {1, 1, 11})
public final class SplashScreenDownloadScopeSwitchMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // Sized by values().length so that every ordinal is a valid index, whatever order the
        // constants are declared in.
        int[] iArr = new int[DownloadMode.values().length];
        $EnumSwitchMapping$0 = iArr;
        iArr[DownloadMode.ALL.ordinal()] = 1;
        iArr[DownloadMode.REQUIRED.ordinal()] = 2;
        iArr[DownloadMode.REQUIRED_WITH_MINIMAL_DATA.ordinal()] = 3;
        iArr[DownloadMode.REQUIRED_WITH_PHOTOS.ordinal()] = 4;
    }
}
