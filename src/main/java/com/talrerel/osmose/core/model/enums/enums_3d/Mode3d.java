package com.talrerel.osmose.core.model.enums.enums_3d;

/**
 * The 3D modes of the configurator. The server value is how catalogs, companies and preferences
 * store a mode. SERVER_DEFAULT lets the catalog decide, USE_COMPANY_VALUE lets the catalog's
 * company decide.
 */
public enum Mode3d {
  VIEWER("viewer", false),
  AR("ar", true),
  SERVER_DEFAULT("server_default", false),
  USE_COMPANY_VALUE("use_company_value", false),
  WHITEPAGE_CAMERA("whitepage_camera", false),
  WHITEPAGE_EDITOR("whitepage_editor", false),
  MASK_EDITOR("mask_editor", false),
  LINE_EDITOR("line_editor", false),
  VERTICALITY("verticality", false),
  ERASER("eraser", false),
  EXPOSURE_FIX("exposure_fix", false),
  FREEZE("freeze", false),
  FREEZE_WHITE_PAGE("freeze_white_page", false),
  FREEZE_PRECOMPUTED("freeze_precomputed", false);

  private final String serverValue;
  private final boolean useCamera;

  Mode3d(String serverValue, boolean useCamera) {
    this.serverValue = serverValue;
    this.useCamera = useCamera;
  }

  public String serverValue() {
    return serverValue;
  }

  /**
   * @return true when the mode shows the AR engine's live camera picture (the white page camera
   *     has its own, CameraFragment)
   */
  public boolean useCamera() {
    return useCamera;
  }

  /** @return the mode of the given server value (case ignored), VIEWER when unknown */
  public static Mode3d fromValue(String value) {
    if (value != null) {
      for (Mode3d mode : values()) {
        if (mode.serverValue.equalsIgnoreCase(value.trim())) {
          return mode;
        }
      }
    }
    return VIEWER;
  }
}
