package com.talrerel.osmose.core.model.enums.furniture;

/**
 * How the accessories of a furniture can be configured: not at all, by picking among several
 * accessories (old system), or through the locations of an assembly theme (new system).
 */
public enum AccessoryConfig {
  NO_CONFIG(false, false),
  MULTIPLE_ACCESSORIES(true, false),
  ASSEMBLY_LOCATIONS(true, true);

  public final boolean isConfigurable;
  public final boolean useNewSystem;

  AccessoryConfig(boolean isConfigurable, boolean useNewSystem) {
    this.isConfigurable = isConfigurable;
    this.useNewSystem = useNewSystem;
  }

  public boolean isConfigurable() {
    return isConfigurable;
  }

  public boolean getUseNewSystem() {
    return useNewSystem;
  }
}
