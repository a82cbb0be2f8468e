package com.talrerel.osmose.visualization.gdxengine.drawingeditor.maskeditor;

import com.badlogic.gdx.graphics.Pixmap;

/** The mask drawn in the mask editor: as a string to store, and as the pixmap the scene uses. */
public final class DrawingResults {
  /** The mask encoded for storage; null or empty when nothing was drawn. */
  public final String maskAsString;
  public final Pixmap pixmap;

  public DrawingResults(final String maskAsString, final Pixmap pixmap) {
    this.maskAsString = maskAsString;
    this.pixmap = pixmap;
  }
}
