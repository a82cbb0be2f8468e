package com.talrerel.osmose.callbacks;

import android.app.Activity;

/**
 * An augmented reality engine (ARCore or Vuforia) as the 3D view drives it: its settings, then its
 * lifecycle, which follows the fragment showing it.
 */
public interface ARInterface {
  Settings settings();

  Lifecycle lifecycle();

  /** What is set on the engine before it is created, and its tracking reset. */
  interface Settings {
    /** @param quality camera quality preference (0: default) */
    void setCameraQuality(int quality);

    void setActivity(Activity activity);

    /** @param renderer the 3D renderer (the engine's Launcher3D) drawing over the camera picture */
    void setRenderer(Object renderer);

    /** Forgets the tracked floor (or marker) and starts searching again. */
    void resetTracking();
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
