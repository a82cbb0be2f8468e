package com.talrerel.osmose.core.model.enums.category;

/**
 * How a category leads to parametric furniture: not at all, or through a screen that asks the
 * dimensions (or the item count) before listing the furniture.
 */
public enum ParametricEntryPoint {
  NONE("", false),
  DIMENSIONS("dimensions", true),
  ITEM_COUNT("item_count", true);

  private final String value;
  private final boolean needsParametricData;

  ParametricEntryPoint(String value, boolean needsParametricData) {
    this.value = value;
    this.needsParametricData = needsParametricData;
  }

  public String value() {
    return value;
  }

  /** @return true when the parametric data must be asked before the furniture is listed */
  public boolean needsParametricData() {
    return needsParametricData;
  }

  /** @return the entry point of the given value (case ignored), NONE when blank or unknown */
  public static ParametricEntryPoint fromValue(String value) {
    if (value != null) {
      for (ParametricEntryPoint point : values()) {
        if (point.value.equalsIgnoreCase(value.trim())) {
          return point;
        }
      }
    }
    return NONE;
  }
}
