package com.talrerel.osmose.core.utils;

/**
 * How an image is scaled into its view.
 */
public enum ScaleType {
  FIT_CENTER,
  CENTER_CROP
}
