// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.TransferListener (not served here).
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {
    default void onTransferStart(S source, DataSpec dataSpec) {}

    default void onBytesTransferred(S source, int bytesTransferred) {}

    default void onTransferEnd(S source) {}
}
