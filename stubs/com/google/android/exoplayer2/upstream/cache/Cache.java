// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.cache.Cache (not served here).
package com.google.android.exoplayer2.upstream.cache;

public interface Cache {
    void release();
}
