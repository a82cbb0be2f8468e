package com.talrerel.osmose.visualization.gdxengine.manager;

/**
 * The points a user selects in the scene: a point of configuration (to configure a part of a
 * configuration) or a point of information (to read one of its POIs).
 */
public final class POISelector {
  private POISelector() {
  }

  /** A point of configuration selected on a configuration. */
  public static final class ConfigPointData {
    public final long configurationId;
    /** The anchor of the configured location. */
    public final String anchor;

    public ConfigPointData(final long configurationId, final String anchor) {
      this.configurationId = configurationId;
      this.anchor = anchor;
    }
  }

  /** A point of information selected on a configuration. */
  public static final class InfoPointData {
    public final long configurationId;
    public final long infoPoiID;

    public InfoPointData(final long configurationId, final long infoPoiID) {
      this.configurationId = configurationId;
      this.infoPoiID = infoPoiID;
    }
  }
}
