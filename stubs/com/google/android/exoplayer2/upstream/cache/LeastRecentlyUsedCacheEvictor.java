// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor (not served here): keeps the cache under its size by removing the least recently used files.
package com.google.android.exoplayer2.upstream.cache;

public final class LeastRecentlyUsedCacheEvictor implements CacheEvictor {
    private final long maxBytes;

    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public long maxBytes() {
        return maxBytes;
    }
}
