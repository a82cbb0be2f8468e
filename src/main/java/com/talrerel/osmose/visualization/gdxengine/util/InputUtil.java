package com.talrerel.osmose.visualization.gdxengine.util;

/** Touch helpers. */
public final class InputUtil {
  /** How far (in pixels) a finger may move between down and up and still make a tap. */
  public static final int TOLERANCE = 20;

  private InputUtil() {
  }

  public static boolean isWithinTolerance(final int value, final int reference, final int tolerance) {
    return Math.abs(value - reference) <= tolerance;
  }
}
