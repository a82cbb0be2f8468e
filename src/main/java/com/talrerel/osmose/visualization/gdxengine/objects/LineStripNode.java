/*
 * Polyline node with one line renderable of width 20. setPoints adds a line between each pair of
 * neighbouring points and then loads, so n points give n - 1 lines and fewer than two give none.
 * Lines are added to the same renderable on each call, so a second call adds to the first.
 */
package com.talrerel.osmose.visualization.gdxengine.objects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.scene.CompositeObject;
import com.talrerel.osmose.visualization.gdxengine.render.model.LineRenderable;
import com.talrerel.osmose.visualization.gdxengine.util.RenderLayers;

/** Polyline node drawn as connected line segments. */
public final class LineStripNode extends CompositeObject {

  /**
   * Shared by every caller that passes it, and reassignable since it is not final.
   */
  public static Color DEFAULT_COLOR = Color.BLUE;

  private LineRenderable lines;

  /**
   * Normal constructor.
   *
   * @param color line color.
   */
  LineStripNode(Color color) {
    super();
    setName("LineStrip");
    setLayer(RenderLayers.DEFAULT);
    this.pickable = false;
    lines = new LineRenderable();
    this.addRenderable(lines);
    lines.setNode(this);
    lines.setColor(color);
    lines.lineWidth = 20.0f;
  }

  /**
   * Add a polyline.
   *
   * @param points local points.
   */
  public final void setPoints(Array<Vector3> points) {
    for (int i = 0; i < points.size - 1; i++) {
      lines.addLine(points.get(i), points.get(i + 1));
    }
    lines.load();
  }
}
