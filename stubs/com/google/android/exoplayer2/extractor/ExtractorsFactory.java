// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.extractor.ExtractorsFactory (not served here).
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {}
