package com.talrerel.osmose.ar.vuforiaandroid;

/**
 * Told by the Vuforia engine when its camera is about to resume or pause, and when it has started,
 * so the screen can show and hide its camera loading view.
 */
public interface ARStateListener {
    void vuforiaWillResume();

    void vuforiaWillPause();

    void vuforiaStarted();
}
