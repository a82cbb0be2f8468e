package com.talrerel.osmose.visualization.gdxengine.render.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;

/** One line segment from start to end, drawn width pixels wide. */
public class SegmentRenderable extends LineRenderable {
  public float width = 1f;

  public SegmentRenderable(final Vector3 start, final Vector3 end, final Color color) {
    setColor(color);
    addLine(start, end);
  }

  @Override
  public void load() {
    lineWidth = width;
    super.load();
  }
}
