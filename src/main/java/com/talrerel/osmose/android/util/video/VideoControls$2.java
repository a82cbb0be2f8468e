package com.talrerel.osmose.android.util.video;

import java.util.TimerTask;

/**
 * Timer task that refreshes the seek bar. It runs on the Timer's own thread.
 */
final class VideoControls$2 extends TimerTask {
    final VideoControls controls;

    VideoControls$2(VideoControls controls) {
        super();
        this.controls = controls;
    }

    @Override
    public void run() {
        this.controls.updateProgress();
    }
}
