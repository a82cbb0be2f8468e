package com.talrerel.osmose.callbacks;

import android.app.Activity;
import com.talrerel.gwtasync.rx.Observable;

/**
 * An augmented reality engine (ARCore or Vuforia) as the 3D view drives it: its settings, then its
 * lifecycle, which follows the fragment showing it.
 */
public interface ARInterface {
  Settings settings();

  Lifecycle lifecycle();

  States states();

  /** What is set on the engine before it is created, and its tracking reset. */
  interface Settings {
    /** @param quality camera quality preference (0: default) */
    void setCameraQuality(int quality);

    void setActivity(Activity activity);

    /** @param renderer the 3D renderer (the engine's Launcher3D) drawing over the camera picture */
    void setRenderer(Object renderer);

    /** Forgets the tracked floor (or marker) and starts searching again. */
    void resetTracking();

    /** Turns the smoothing of the tracked pose on or off. */
    void setFilterEnabled(boolean enabled);

    /**
     * The smoothing filter's parameters, per channel ("rotation" or "translation").
     *
     * @param value the minimum cutoff frequency
     */
    void setMinCutoff(String channel, double value);

    /** @param value the speed coefficient */
    void setBeta(String channel, double value);

    /** @param value the cutoff frequency of the derivative */
    void setDCutoff(String channel, double value);
  }

  /** What the engine reports as it tracks. */
  interface States {
    /** How far the device is from the marker (Vuforia). */
    Observable<ARStatesInterface.DistanceState> distanceState();

    /** How the device is held toward the marker (Vuforia). */
    Observable<ARStatesInterface.OrientationState> orientationState();

    Observable<ARStatesInterface.TrackingState> trackingState();
  }

  /** The engine follows the lifecycle of the fragment showing it. */
  interface Lifecycle {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onConfigurationChanged();
  }
}
