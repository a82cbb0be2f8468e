package com.talrerel.osmose.android.util.calibration;

/**
 * Holds the camera calibration taken from the last white-page photo: the colour the camera gives
 * to a white sheet. While one is held, the exposure of the user's photos can be corrected against
 * it (the exposure fix).
 */
public final class CalibrationHolder {
  private static volatile Calibration calibration;

  private CalibrationHolder() {
  }

  /** @return the calibration held, null before any white-page photo */
  public static Calibration get() {
    return calibration;
  }

  public static void set(Calibration newCalibration) {
    calibration = newCalibration;
  }

  /** The white the camera saw: each channel's mean level (0 to 1) over a white-page photo. */
  public static final class Calibration {
    public final float red;
    public final float green;
    public final float blue;

    public Calibration(float red, float green, float blue) {
      this.red = red;
      this.green = green;
      this.blue = blue;
    }

    /** @return the calibration measured on a photo of a white page (its ARGB pixels' mean colour) */
    public static Calibration fromWhitePage(int[] pixels) {
      double red = 0;
      double green = 0;
      double blue = 0;
      for (final int pixel : pixels) {
        red += ((pixel >> 16) & 0xff) / 255.0;
        green += ((pixel >> 8) & 0xff) / 255.0;
        blue += (pixel & 0xff) / 255.0;
      }
      final double count = Math.max(1, pixels.length);
      return new Calibration((float) (red / count), (float) (green / count), (float) (blue / count));
    }

    /**
     * Corrects the exposure of a photo's ARGB pixels in place: each channel is scaled so that the
     * calibrated white becomes white (levels above it saturate).
     */
    public void correct(int[] pixels) {
      for (int i = 0; i < pixels.length; i++) {
        final int pixel = pixels[i];
        pixels[i] = (pixel & 0xff000000)
            | channel(((pixel >> 16) & 0xff) / 255f, red) << 16
            | channel(((pixel >> 8) & 0xff) / 255f, green) << 8
            | channel((pixel & 0xff) / 255f, blue);
      }
    }

    private static int channel(float level, float white) {
      return Math.round(gain(level, white) * 255f);
    }

    private static float gain(float level, float white) {
      return white <= 0f ? level : Math.min(1f, level / white);
    }
  }
}
