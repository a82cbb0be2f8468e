package com.talrerel.osmose.visualization.gdxengine.context;

/** A layer drawn by the engine (over the 3D view), following the application's life cycle. */
public interface RenderListener {
  void create();

  void render();

  /** Advances the layer by the frame's time, before it is drawn. */
  void update();

  void pause();

  void resume();

  void resize(int width, int height);

  void destroy();
}
