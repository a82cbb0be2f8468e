package com.talrerel.osmose.core.utils;

import com.talrerel.osmose.core.comparison.CompareHelper;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Null-safe equality, hashing and ordering helpers for equals, hashCode and compareTo methods.
 */
public final class BaseUtils {
  private BaseUtils() {}

  /** @return true when both are null or equal */
  public static boolean equal(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }

  /** Same as {@link #equal}. */
  public static boolean areEqual(Object a, Object b) {
    return equal(a, b);
  }

  /** @return a hash of the values, in order (nulls hash to 0) */
  public static int hash(Object... values) {
    return Arrays.hashCode(values);
  }

  /** @return the hash so far combined with the hash of one more value */
  public static int combineHash(int hash, Object value) {
    return 31 * hash + (value == null ? 0 : value.hashCode());
  }

  /** @return the long hash so far combined with the hash of one more value */
  public static long combineHash(long hash, Object value) {
    return 31 * hash + (value == null ? 0 : value.hashCode());
  }

  /** Null-safe comparison (see {@link CompareHelper#compare}): null comes first. */
  public static int compare(Object a, Object b) {
    return CompareHelper.compare(a, b);
  }

  /** @return a new image file name made of the current date and time, e.g. IMG_20240131_154502.jpg */
  public static String imageFileName() {
    return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
  }
}
