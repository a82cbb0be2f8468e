package com.talrerel.osmose.visualization.gdxengine.context;

/** The engine's modes (see EngineListener). */
public final class EngineModeManager {

  public enum EngineMode {
    RENDER_MODE_VIEWER(false),
    RENDER_MODE_AR(false),
    RENDER_MODE_FREEZE(false),
    RENDER_MODE_CORNER_POINTER(false),
    RENDER_MODE_Y_UP_EDITION(false),
    RENDER_MODE_EDITOR(true),
    RENDER_MODE_LINE_EDITOR(true),
    RENDER_MODE_WHITE_PAGE_EDITOR(true),
    RENDER_MODE_WHITE_PAGE_VIEWER(false);

    private final boolean editor2D;

    EngineMode(final boolean editor2D) {
      this.editor2D = editor2D;
    }

    /** True for the modes drawn by a 2D editor instead of the 3D scene. */
    public boolean is2DEditor() {
      return editor2D;
    }
  }
}
