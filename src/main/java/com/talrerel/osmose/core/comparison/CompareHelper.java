package com.talrerel.osmose.core.comparison;

import com.google.common.base.Optional;

/**
 * Null-safe comparison for compareTo methods. Guava optionals are compared by their values, an
 * absent value like null. Null comes before any value; values of one comparable class compare
 * naturally; other values compare by class name, then not at all (0).
 */
public final class CompareHelper {
  private CompareHelper() {}

  @SuppressWarnings({"unchecked", "rawtypes"})
  public static int compare(Object a, Object b) {
    a = unwrap(a);
    b = unwrap(b);
    if (a == b) return 0;
    if (a == null) return -1;
    if (b == null) return 1;
    if (a instanceof Comparable && a.getClass().isInstance(b)) {
      return ((Comparable) a).compareTo(b);
    }
    if (b instanceof Comparable && b.getClass().isInstance(a)) {
      return -((Comparable) b).compareTo(a);
    }
    return a.getClass().getName().compareTo(b.getClass().getName());
  }

  private static Object unwrap(Object value) {
    return value instanceof Optional ? ((Optional<?>) value).orNull() : value;
  }
}
