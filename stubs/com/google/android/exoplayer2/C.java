// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.C (not served here).
package com.google.android.exoplayer2;

public final class C {
    /** A time or duration that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int RESULT_END_OF_INPUT = -1;
    public static final long LENGTH_UNSET = -1;

    private C() {}
}
