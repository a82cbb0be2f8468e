package com.talrerel.osmose.core.comparison;

/**
 * Null-safe comparison for compareTo methods.
 */
public final class CompareHelper {
  private CompareHelper() {}

  /** @return the order of a and b; null comes before any value, two nulls are equal */
  public static <T extends Comparable<? super T>> int compare(T a, T b) {
    if (a == b) return 0;
    if (a == null) return -1;
    if (b == null) return 1;
    return a.compareTo(b);
  }
}
