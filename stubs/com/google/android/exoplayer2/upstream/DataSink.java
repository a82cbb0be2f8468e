// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DataSink (not served here).
package com.google.android.exoplayer2.upstream;

public interface DataSink {}
