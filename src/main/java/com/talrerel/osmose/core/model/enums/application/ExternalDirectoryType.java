package com.talrerel.osmose.core.model.enums.application;

/**
 * Shared (external storage) directories the app writes to or reads from.
 */
public enum ExternalDirectoryType {
  SCREENSHOTS,
  DOWNLOADS
}
