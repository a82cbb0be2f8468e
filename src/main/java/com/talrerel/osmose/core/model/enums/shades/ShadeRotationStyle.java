package com.talrerel.osmose.core.model.enums.shades;

/**
 * Whether the shades of a part are rotated: always
 * (ACTIVATED), never (DEACTIVATED), or as the user chooses, off at first (ACTIVABLE).
 */
public enum ShadeRotationStyle {
  ACTIVATED("activated"),
  DEACTIVATED("deactivated"),
  ACTIVABLE("activable");

  private final String value;

  ShadeRotationStyle(String value) {
    this.value = value;
  }

  public String value() {
    return value;
  }

  /** @return the style of the given value (case ignored), DEACTIVATED when blank or unknown */
  public static ShadeRotationStyle fromValue(String value) {
    if (value != null) {
      for (ShadeRotationStyle style : values()) {
        if (style.value.equalsIgnoreCase(value.trim())) {
          return style;
        }
      }
    }
    return DEACTIVATED;
  }
}
