package com.talrerel.osmose.visualization.gdxengine.text;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;

/** The FreeType parameters of the engine's texts. */
public final class FontParameters {
  private FontParameters() {
  }

  /**
   * @param size         font size in pixels
   * @param color        text colour
   * @param borderWidth  outline width in pixels, 0 for none
   * @param borderColor  outline colour (null: black)
   */
  public static FreeTypeFontParameter create(final int size, final Color color, final float borderWidth, final Color borderColor) {
    final FreeTypeFontParameter parameter = new FreeTypeFontParameter();
    parameter.size = size;
    parameter.color = color;
    parameter.borderWidth = borderWidth;
    if (borderColor != null) {
      parameter.borderColor = borderColor;
    }
    return parameter;
  }
}
