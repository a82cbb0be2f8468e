package com.talrerel.osmose.core.model.enums.furniture;

/**
 * Whether the shades of a furniture can be chosen (through its dressing theme).
 */
public enum ShadeConfig {
  NO_CONFIG(false),
  CONFIGURABLE(true);

  public final boolean isConfigurable;

  ShadeConfig(boolean isConfigurable) {
    this.isConfigurable = isConfigurable;
  }

  public boolean isConfigurable() {
    return isConfigurable;
  }
}
