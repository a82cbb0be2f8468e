// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.cache.CacheDataSink (not served here): writes what is read into the cache, up to the maximum file size.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSink;

public final class CacheDataSink implements DataSink {
    final Cache cache;
    final long maxCacheFileSize;

    public CacheDataSink(Cache cache, long maxCacheFileSize) {
        this.cache = cache;
        this.maxCacheFileSize = maxCacheFileSize;
    }
}
