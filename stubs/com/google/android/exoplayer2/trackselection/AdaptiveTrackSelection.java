// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection (not served here).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection implements TrackSelection {
    private AdaptiveTrackSelection() {}

    public static final class Factory implements TrackSelection.Factory {
        /**
         * The bandwidth meter is ignored here, unlike ExoPlayer, whose factory uses it to choose
         * track bitrates.
         */
        public Factory(BandwidthMeter bandwidthMeter) {}
    }
}
