package com.talrerel.osmose.visualization.gdxengine.style;

import com.badlogic.gdx.graphics.Color;

/** The colours of the engine's overlays. */
public final class Styles {
  /** The background of text panels. */
  public static final Color DEFAULT_COLOR = new Color(0.8f, 0.8f, 0.8f, 0.6f);
  /** The band behind a text panel's header. */
  public static final Color HEADER_COLOR = new Color(1f, 1f, 1f, 0.8f);

  private Styles() {
  }
}
