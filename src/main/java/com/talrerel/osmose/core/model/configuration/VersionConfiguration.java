package com.talrerel.osmose.core.model.configuration;

import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;

/**
 * Settings fixed for this version of the app.
 */
public final class VersionConfiguration {
  /** The 3D mode used until the user picks one. */
  public static final Mode3d VISUALIZATION_MODE = Mode3d.VIEWER;

  private VersionConfiguration() {}
}
