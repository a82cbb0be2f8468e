package com.talrerel.osmose.visualization.gdxengine.text;

import java.util.Collection;

/** Helpers to lay out a {@link CaptureText}. */
public final class CaptureUtils {
  private CaptureUtils() {
  }

  /** @return the highest row index, -1 when there is none */
  public static int maxKey(final Collection<Integer> keys) {
    int max = -1;
    for (final Integer key : keys) {
      max = Math.max(max, key);
    }
    return max;
  }
}
