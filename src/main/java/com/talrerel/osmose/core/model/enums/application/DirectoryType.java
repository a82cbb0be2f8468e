package com.talrerel.osmose.core.model.enums.application;

/**
 * Private directories of the app.
 */
public enum DirectoryType {
  /** Downloaded catalogue files. */
  CACHE("cache"),
  /** Captures taken by the user. */
  USER_CAPTURE("user_captures"),
  /** Screenshots of projects. */
  PROJECT_SCREENSHOT("project_screenshots");

  private final String directoryName;

  DirectoryType(String directoryName) {
    this.directoryName = directoryName;
  }

  public String directoryName() {
    return directoryName;
  }
}
