package com.talrerel.osmose.callbacks;

/**
 * States an augmented reality engine reports.
 */
public interface ARStatesInterface {
  /** How far the engine is in finding the floor (or the marker). */
  enum TrackingState {
    INITIALIZING,
    SEARCHING,
    TRACKING,
    STOPPED
  }

  void onTrackingStateChanged(TrackingState state);
}
