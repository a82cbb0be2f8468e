// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.BandwidthMeter (not served here).
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
    long getBitrateEstimate();

    interface EventListener {
        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
    }
}
