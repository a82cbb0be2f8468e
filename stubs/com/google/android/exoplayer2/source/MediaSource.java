// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.MediaSource (not served here).
package com.google.android.exoplayer2.source;

public interface MediaSource {}
