package com.talrerel.osmose.visualization.gdxengine.objects;

import com.badlogic.gdx.graphics.Color;
import com.talrerel.osmose.visualization.gdxengine.scene.CompositeObject;
import com.talrerel.osmose.visualization.gdxengine.render.model.SegmentRenderable;
import com.talrerel.osmose.visualization.gdxengine.util.RenderLayers;

import java.util.ArrayList;

/** Node rendering a list of line segments. */
public final class LineSetNode extends CompositeObject {

  /**
   * Mirrors the renderables added here. BoxOutlineNode empties it on release.
   */
  final ArrayList<SegmentRenderable> segments;

  public LineSetNode() {
    super();
    this.segments = new ArrayList<>();
    this.selectable = false;
    setLayer(RenderLayers.DEFAULT);
    this.pickable = false;
  }

  /**
   * Add a collection of line segments; null entries are skipped.
   *
   * @param lines source of segments.
   * @param color color of segments.
   */
  public final void addSegments(ArrayList<LineSegment> lines, Color color) {
    for (LineSegment line : lines) {
      if (line == null) {
        continue;
      }
      SegmentRenderable renderable = new SegmentRenderable(line.start, line.end, color);
      // Every segment is 3 units wide whatever its color, and each is loaded before it is added.
      renderable.width = 3.0f;
      renderable.load();
      this.addRenderable(renderable);
      segments.add(renderable);
    }
  }
}
