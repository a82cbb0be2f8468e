// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.TrackGroupArray (not served here).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    public static final TrackGroupArray EMPTY = new TrackGroupArray();
}
