package com.talrerel.osmose.android.util.calibration;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;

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

    /** @return the calibration measured on a photo of a white page (its mean colour) */
    public static Calibration fromWhitePage(Pixmap whitePage) {
      final Color color = new Color();
      double red = 0;
      double green = 0;
      double blue = 0;
      final int width = whitePage.getWidth();
      final int height = whitePage.getHeight();
      for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
          Color.rgba8888ToColor(color, whitePage.getPixel(x, y));
          red += color.r;
          green += color.g;
          blue += color.b;
        }
      }
      final double count = Math.max(1, (double) width * height);
      return new Calibration((float) (red / count), (float) (green / count), (float) (blue / count));
    }

    /**
     * Corrects the exposure of a photo in place: each channel is scaled so that the calibrated
     * white becomes white (levels above it saturate).
     */
    public void correct(Pixmap photo) {
      final Color color = new Color();
      for (int y = 0; y < photo.getHeight(); y++) {
        for (int x = 0; x < photo.getWidth(); x++) {
          Color.rgba8888ToColor(color, photo.getPixel(x, y));
          color.set(gain(color.r, red), gain(color.g, green), gain(color.b, blue), color.a);
          photo.drawPixel(x, y, Color.rgba8888(color));
        }
      }
    }

    private static float gain(float level, float white) {
      return white <= 0f ? level : Math.min(1f, level / white);
    }
  }
}
