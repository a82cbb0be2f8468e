// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DefaultAllocator (not served here).
package com.google.android.exoplayer2.upstream;

public final class DefaultAllocator {
    public DefaultAllocator() {}
}
