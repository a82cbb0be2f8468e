package com.talrerel.osmose.core.utils;

/**
 * Object helpers.
 */
public final class ObjectUtils {
  private ObjectUtils() {}

  /** @return true when both are null or equal */
  public static boolean equal(Object a, Object b) {
    return BaseUtils.equal(a, b);
  }
}
