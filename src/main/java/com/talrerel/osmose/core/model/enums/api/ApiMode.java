package com.talrerel.osmose.core.model.enums.api;

/**
 * Which back-end the app downloads its catalogue from.
 */
public enum ApiMode {
  TALREREL,
  HOME_BY_ME
}
