// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.cache.CacheEvictor (not served here).
package com.google.android.exoplayer2.upstream.cache;

public interface CacheEvictor {
    long maxBytes();
}
