// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DefaultBandwidthMeter (not served here): counts the bytes read and reports a sample at the end of each transfer.
package com.google.android.exoplayer2.upstream;

import android.os.Handler;
import android.os.SystemClock;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {
    private final Handler eventHandler;
    private final EventListener eventListener;
    private long bytes;
    private long startMs;
    private long bitrateEstimate;

    private DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public synchronized void onTransferStart(Object source, DataSpec dataSpec) {
        bytes = 0;
        startMs = SystemClock.elapsedRealtime();
    }

    @Override
    public synchronized void onBytesTransferred(Object source, int bytesTransferred) {
        bytes += bytesTransferred;
    }

    @Override
    public synchronized void onTransferEnd(Object source) {
        final int elapsedMs = (int) (SystemClock.elapsedRealtime() - startMs);
        final long sampleBytes = bytes;
        if (elapsedMs > 0) {
            // Each transfer's own rate replaces the estimate in this stub (1,000,000 bytes in 2000
            // ms gives 4,000,000 bit/s), whereas ExoPlayer's meter estimates from a weighted
            // percentile over many samples.
            bitrateEstimate = sampleBytes * 8000 / elapsedMs;
        }
        final long bitrate = bitrateEstimate;
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(() -> eventListener.onBandwidthSample(elapsedMs, sampleBytes, bitrate));
        }
    }

    public static final class Builder {
        private Handler eventHandler;
        private EventListener eventListener;

        public Builder setEventListener(Handler eventHandler, EventListener eventListener) {
            this.eventHandler = eventHandler;
            this.eventListener = eventListener;
            return this;
        }

        public DefaultBandwidthMeter build() {
            return new DefaultBandwidthMeter(eventHandler, eventListener);
        }
    }
}
