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

  /** The device's distance from the marker, against the range the marker is tracked well in. */
  enum DistanceState {
    UNKNOWN,
    TOO_CLOSE,
    GOOD,
    TOO_FAR
  }

  /** Whether the device is held at an angle the marker is tracked well at. */
  enum OrientationState {
    UNKNOWN,
    GOOD,
    BAD
  }

  void onTrackingStateChanged(TrackingState state);
}
