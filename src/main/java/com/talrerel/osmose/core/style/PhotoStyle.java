package com.talrerel.osmose.core.style;

/**
 * How a photo fills the view showing it. The server sends the value string; a category with
 * {@link #PARENT_POLICY} follows the style of its parent (or of its catalog at the root).
 */
public enum PhotoStyle {
  FIT_CENTER("fit_center"),
  CENTER_CROP("center_crop"),
  PARENT_POLICY("parent_policy");

  private final String value;

  PhotoStyle(String value) {
    this.value = value;
  }

  public String value() {
    return value;
  }

  /**
   * @return the style whose value is given (case ignored), FIT_CENTER for an unknown value
   */
  public static PhotoStyle fromValue(String value) {
    if (value != null) {
      for (PhotoStyle style : values()) {
        if (style.value.equalsIgnoreCase(value.trim()) || style.name().equalsIgnoreCase(value.trim())) {
          return style;
        }
      }
    }
    return FIT_CENTER;
  }
}
