package com.talrerel.osmose.core.model.objects.runtime.environments.captures;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The lines placed on a capture (the room's edges the user drew in the line editor), each from
 * its first to its second point, as x1, y1, x2, y2.
 */
public final class CaptureLines implements Serializable {
  private static final long serialVersionUID = 1L;

  public static final CaptureLines EMPTY = new CaptureLines(Collections.<float[]>emptyList());

  private final List<float[]> segments;

  public CaptureLines(List<float[]> segments) {
    this.segments = Collections.unmodifiableList(new ArrayList<>(segments));
  }

  public List<float[]> segments() {
    return segments;
  }

  /** @return the lines as stored: "x1,y1,x2,y2" per line, lines joined by ";" */
  public String encode() {
    final StringBuilder builder = new StringBuilder();
    for (final float[] segment : segments) {
      if (builder.length() > 0) {
        builder.append(';');
      }
      builder.append(segment[0]).append(',').append(segment[1]).append(',')
          .append(segment[2]).append(',').append(segment[3]);
    }
    return builder.toString();
  }

  /** @return the lines of an {@link #encode()}d text; empty for null or blank */
  public static CaptureLines decode(String text) {
    if (text == null || text.trim().isEmpty()) {
      return EMPTY;
    }
    final List<float[]> segments = new ArrayList<>();
    for (final String line : text.split(";")) {
      final String[] values = line.split(",");
      segments.add(new float[] {
          Float.parseFloat(values[0]), Float.parseFloat(values[1]),
          Float.parseFloat(values[2]), Float.parseFloat(values[3])});
    }
    return new CaptureLines(segments);
  }
}
