package com.talrerel.osmose.android.activities.visualization;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the EGL check of libGDX's Android backend (Android's EGL is native and Robolectric
 * has none): OpenGL ES 2.0 is taken as supported, so the backend makes its GL view. No surface is
 * ever made under Robolectric, so nothing is drawn (and no GL thread answers a destroy).
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
  @Implementation
  protected boolean checkGL20() {
    return true;
  }

  /** Leaving the screen: no GL thread runs here to answer the wait for the engine's disposal. */
  @Implementation
  protected void destroy() {
  }
}
