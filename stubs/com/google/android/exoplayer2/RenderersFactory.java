// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.RenderersFactory (not served here).
package com.google.android.exoplayer2;

public interface RenderersFactory {}
