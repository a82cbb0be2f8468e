/*
 * Builds sixteen ordinal-indexed tables over SplashScreenState, SplashscreenDownloadMode,
 * DownloadMode and ConnectionType for the splash screen's enum switches. A switch reads
 * table[value.ordinal()] and branches on the number it finds, so a case number means something
 * only to the switch that reads that table. Entries start at 1, and any constant a table does not
 * list keeps the int default 0, which lands in the default branch. Every table is filled in the
 * static block when the class initializes.
 */
package com.talrerel.osmose.android.activities.splashscreen;

import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashScreenState;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode;
import com.talrerel.osmose.android.util.NetworkUtils.ConnectionType;
import com.talrerel.osmose.core.datalayer.enums.DownloadMode;

import kotlin.Metadata;

// Ordinal lookup tables used by the splash screen's enum switches.
@Metadata(mv = {1, 1, 11})
public final class SplashScreenStateSwitchMap {
    // Allocated at its declaration; Java runs static initializers in textual order, so this array
    // exists before the static block's first writes into it.
    public static final int[] $EnumSwitchMapping$0 = new int[SplashScreenState.values().length];
    // As static finals, each of these is assigned exactly once in the static block; their
    // declaration order does not affect when they are filled.
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$10;
    public static final int[] $EnumSwitchMapping$11;
    public static final int[] $EnumSwitchMapping$12;
    public static final int[] $EnumSwitchMapping$13;
    public static final int[] $EnumSwitchMapping$14;
    public static final int[] $EnumSwitchMapping$15;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;
    public static final int[] $EnumSwitchMapping$4;
    public static final int[] $EnumSwitchMapping$5;
    public static final int[] $EnumSwitchMapping$6;
    public static final int[] $EnumSwitchMapping$7;
    public static final int[] $EnumSwitchMapping$8;
    public static final int[] $EnumSwitchMapping$9;

    static {
        int[] iArr;
        // Table 0 maps WAITING_CREDENTIALS to 1 and STORED_CREDENTIALS to 2; every other state
        // reads 0.
        $EnumSwitchMapping$0[SplashScreenState.WAITING_CREDENTIALS.ordinal()] = 1;
        $EnumSwitchMapping$0[SplashScreenState.STORED_CREDENTIALS.ordinal()] = 2;
        // Tables 1, 9 and 12 hold the same two entries, but each belongs to a separate switch, so
        // editing one leaves the others unchanged.
        $EnumSwitchMapping$1 = new int[SplashscreenDownloadMode.values().length];
        iArr = $EnumSwitchMapping$1;
        iArr[SplashscreenDownloadMode.FORCE_UPDATE.ordinal()] = 1;
        iArr[SplashscreenDownloadMode.OFFLINE_MODE.ordinal()] = 2;
        // The local is only an alias for the field: writes through iArr2 and through
        // $EnumSwitchMapping$2 reach the same array, and the local is then repointed at each new
        // table.
        int[] iArr2 = new int[SplashScreenState.values().length];
        $EnumSwitchMapping$2 = iArr2;
        iArr2[SplashScreenState.DOWNLOADING.ordinal()] = 1;
        $EnumSwitchMapping$2[SplashScreenState.PAUSED.ordinal()] = 2;
        iArr2 = new int[SplashScreenState.values().length];
        $EnumSwitchMapping$3 = iArr2;
        // PAUSED reads 2 in table 2 but 3 here, which is correct because each switch numbers its
        // own cases.
        iArr2[SplashScreenState.IDLE.ordinal()] = 1;
        $EnumSwitchMapping$3[SplashScreenState.DOWNLOADING.ordinal()] = 2;
        $EnumSwitchMapping$3[SplashScreenState.PAUSED.ordinal()] = 3;
        $EnumSwitchMapping$3[SplashScreenState.FINISHED.ordinal()] = 4;
        iArr2 = new int[SplashScreenState.values().length];
        $EnumSwitchMapping$4 = iArr2;
        iArr2[SplashScreenState.WAITING_CREDENTIALS.ordinal()] = 1;
        $EnumSwitchMapping$4[SplashScreenState.DEFAULT_CREDENTIALS.ordinal()] = 2;
        $EnumSwitchMapping$4[SplashScreenState.STORED_CREDENTIALS.ordinal()] = 3;
        $EnumSwitchMapping$4[SplashScreenState.PAUSED.ordinal()] = 4;
        iArr2 = new int[SplashScreenState.values().length];
        $EnumSwitchMapping$5 = iArr2;
        iArr2[SplashScreenState.DOWNLOADING.ordinal()] = 1;
        $EnumSwitchMapping$5[SplashScreenState.PAUSED.ordinal()] = 2;
        $EnumSwitchMapping$5[SplashScreenState.FINISHED.ordinal()] = 3;
        iArr2 = new int[SplashScreenState.values().length];
        $EnumSwitchMapping$6 = iArr2;
        // Tables 6 and 7 both start with WAITING_FOR_CONFIRMATION, but DOWNLOADING reads 2 here
        // and 4 in table 7.
        iArr2[SplashScreenState.WAITING_FOR_CONFIRMATION.ordinal()] = 1;
        $EnumSwitchMapping$6[SplashScreenState.DOWNLOADING.ordinal()] = 2;
        $EnumSwitchMapping$6[SplashScreenState.PAUSED.ordinal()] = 3;
        iArr2 = new int[SplashScreenState.values().length];
        $EnumSwitchMapping$7 = iArr2;
        iArr2[SplashScreenState.WAITING_FOR_CONFIRMATION.ordinal()] = 1;
        $EnumSwitchMapping$7[SplashScreenState.WAITING_FOR_CONFIRMATION_NOT_USABLE.ordinal()] = 2;
        $EnumSwitchMapping$7[SplashScreenState.PAUSED.ordinal()] = 3;
        $EnumSwitchMapping$7[SplashScreenState.DOWNLOADING.ordinal()] = 4;
        // Numbers REQUIRED_WITH_PHOTOS as 3 and REQUIRED_WITH_MINIMAL_DATA as 4, the reverse of
        // SplashScreenDownloadScopeSwitchMap, since each table serves a different switch.
        iArr2 = new int[DownloadMode.values().length];
        $EnumSwitchMapping$8 = iArr2;
        iArr2[DownloadMode.ALL.ordinal()] = 1;
        $EnumSwitchMapping$8[DownloadMode.REQUIRED.ordinal()] = 2;
        $EnumSwitchMapping$8[DownloadMode.REQUIRED_WITH_PHOTOS.ordinal()] = 3;
        $EnumSwitchMapping$8[DownloadMode.REQUIRED_WITH_MINIMAL_DATA.ordinal()] = 4;
        $EnumSwitchMapping$9 = new int[SplashscreenDownloadMode.values().length];
        iArr = $EnumSwitchMapping$9;
        iArr[SplashscreenDownloadMode.FORCE_UPDATE.ordinal()] = 1;
        iArr[SplashscreenDownloadMode.OFFLINE_MODE.ordinal()] = 2;
        // Table 10 orders MOBILE_CONNECTION 1, OTHER 2, NO_NETWORK 3, while table 15 puts OTHER
        // first and MOBILE_CONNECTION second.
        iArr = new int[ConnectionType.values().length];
        $EnumSwitchMapping$10 = iArr;
        iArr[ConnectionType.MOBILE_CONNECTION.ordinal()] = 1;
        $EnumSwitchMapping$10[ConnectionType.OTHER.ordinal()] = 2;
        $EnumSwitchMapping$10[ConnectionType.NO_NETWORK.ordinal()] = 3;
        int[] iArr3 = new int[SplashScreenState.values().length];
        $EnumSwitchMapping$11 = iArr3;
        iArr3[SplashScreenState.DEFAULT_CREDENTIALS.ordinal()] = 1;
        $EnumSwitchMapping$11[SplashScreenState.STORED_CREDENTIALS.ordinal()] = 2;
        $EnumSwitchMapping$11[SplashScreenState.WAITING_CREDENTIALS.ordinal()] = 3;
        int[] iArr4 = new int[SplashscreenDownloadMode.values().length];
        $EnumSwitchMapping$12 = iArr4;
        iArr4[SplashscreenDownloadMode.FORCE_UPDATE.ordinal()] = 1;
        iArr4[SplashscreenDownloadMode.OFFLINE_MODE.ordinal()] = 2;
        iArr4 = new int[SplashScreenState.values().length];
        $EnumSwitchMapping$13 = iArr4;
        iArr4[SplashScreenState.IDLE.ordinal()] = 1;
        $EnumSwitchMapping$13[SplashScreenState.WAITING_FOR_CONFIRMATION.ordinal()] = 2;
        $EnumSwitchMapping$13[SplashScreenState.DOWNLOADING.ordinal()] = 3;
        iArr4 = new int[SplashScreenState.values().length];
        $EnumSwitchMapping$14 = iArr4;
        // Table 14 numbers nine states from 1 to 9; for example, IDLE reads 6, so the switch over
        // it takes its sixth case.
        iArr4[SplashScreenState.DEFAULT_CREDENTIALS.ordinal()] = 1;
        // Repointing the local at the field yields the same array allocated just above, so the
        // DEFAULT_CREDENTIALS entry is kept.
        iArr4 = $EnumSwitchMapping$14;
        iArr4[SplashScreenState.DOWNLOADING.ordinal()] = 2;
        iArr4[SplashScreenState.PAUSED.ordinal()] = 3;
        iArr4[SplashScreenState.WAITING_FOR_CONFIRMATION.ordinal()] = 4;
        iArr4[SplashScreenState.WAITING_FOR_CONFIRMATION_NOT_USABLE.ordinal()] = 5;
        iArr4[SplashScreenState.IDLE.ordinal()] = 6;
        iArr4[SplashScreenState.FINISHED.ordinal()] = 7;
        iArr4[SplashScreenState.STORED_CREDENTIALS.ordinal()] = 8;
        iArr4[SplashScreenState.WAITING_CREDENTIALS.ordinal()] = 9;
        int[] iArr5 = new int[ConnectionType.values().length];
        $EnumSwitchMapping$15 = iArr5;
        iArr5[ConnectionType.OTHER.ordinal()] = 1;
        // Same aliasing as for table 14: the local and the field refer to one array, so the OTHER
        // entry written above stays in place.
        iArr5 = $EnumSwitchMapping$15;
        iArr5[ConnectionType.MOBILE_CONNECTION.ordinal()] = 2;
        iArr5[ConnectionType.NO_NETWORK.ordinal()] = 3;
    }
}
