// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.trackselection.TrackSelector (not served here).
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {}
