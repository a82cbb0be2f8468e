package com.talrerel.osmose.core.model.enums.furniture;

/**
 * Sections of a furniture datasheet as the app shows them.
 */
public enum FurnitureDescTabs {
  ALBUM,
  FULL_DESC,
  DETAILS,
  DETAILS_MORE,
  COMMENTS,
  DIVIDER;

  /** Tabs of a datasheet as the server names them. */
  public enum ServerTabs {
    ALBUM("album"),
    DETAILS("details"),
    MORE_DETAILS("more_details"),
    PRESENTATION("presentation"),
    REVIEWS("reviews");

    private final String value;

    ServerTabs(String value) {
      this.value = value;
    }

    public String value() {
      return value;
    }

    /** @return the tab of the given server value (case ignored), null when unknown */
    public static ServerTabs fromValue(String value) {
      if (value != null) {
        for (ServerTabs tab : values()) {
          if (tab.value.equalsIgnoreCase(value.trim())) {
            return tab;
          }
        }
      }
      return null;
    }
  }
}
