/*
 * Interactive tool that lets the user trace a closed outline and then pull it up into walls. The
 * pointer child sends hovered points to previewPoint, which redraws a temporary preview strip, and
 * clicked points to commitPoint, which grows the committed point list and the outline strip. mode
 * goes from SEGMENT to EXTRUDE when the outline closes, then to FINISH after the height click; the
 * next preview event then removes the preview and the pointer.
 */
package com.talrerel.osmose.visualization.gdxengine.objects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.context.RenderContext2;
import com.talrerel.osmose.visualization.gdxengine.scene.ContainerNode;

public final class DrawTool extends ContainerNode {

  /**
   * Current step (SEGMENT, EXTRUDE or FINISH); both hit callbacks switch on it.
   */
  private int mode;

  public PointerNode tool;

  /**
   * Committed outline strip; it is replaced each time a point is added.
   */
  private LineStripNode segment;
  /**
   * Preview strip; it is replaced on each preview event and removed when there is nothing to
   * preview.
   */
  private LineStripNode wall;

  /**
   * Committed points in order; after closing, the first point is appended again as the same
   * instance, and extrusion appends the raised edges.
   */
  private Array<Vector3> points;

  /**
   * Creates the pointer, which needs the camera, and the outline and preview strips, and wires the
   * pointer's hit and preview callbacks.
   */
  public DrawTool(PerspectiveCamera camera) {
    super();
    this.mode = DrawMode.SEGMENT;
    this.tool = new PointerNode(camera);
    this.segment = new LineStripNode(LineStripNode.DEFAULT_COLOR);
    this.wall = new LineStripNode(LineStripNode.DEFAULT_COLOR);
    this.points = new Array<>();

    // false keeps the hit listener after each click, so every click reaches commitPoint.
    tool.setListener(DrawTool.this::commitPoint, false);
    tool.previewListener = DrawTool.this::previewPoint;

    this.addChild(tool);
    this.addChild(segment);
    this.addChild(wall);
  }

  @Override
  public final void dispose() {
    points.clear();
    // tool is null once previewPoint has handled the FINISH step.
    if (tool != null) {
      tool.setListener(null, false);
      tool.previewListener = null;
    }
    super.dispose();
  }

  @Override
  public final void setRenderContext(RenderContext2 renderContext) {
    super.setRenderContext(renderContext);
  }

  @Override
  public final void activate() {
    super.activate();
    tool.enabled = true;
  }

  @Override
  public final void deactivate() {
    super.deactivate();
    tool.enabled = false;
  }

  /**
   * Appends a point and rebuilds the outline strip.
   *
   * @param localPoint point in local coordinates.
   */
  private void addPoint(Vector3 localPoint) {
    this.points.add(localPoint);
    // A fresh strip is built because setPoints only appends lines; reusing the old strip would
    // draw earlier segments again.
    removeChild(segment);
    segment = new LineStripNode(LineStripNode.DEFAULT_COLOR);
    // With one point there is no segment yet, so the strip stays empty.
    if (points.size > 1) {
      segment.setPoints(points);
    }
    addChild(segment);
  }

  /**
   * Preview point hit handler.
   *
   * @param localPoint point in local coordinates.
   */
  private void previewPoint(Vector3 localPoint) {
    switch (mode) {
      case DrawMode.SEGMENT:
        // Rubber-band line from the last committed point to the pointer, shown only while the
        // pointer is inside and at least one point exists.
        if (tool.isPointerInside() && points.size > 0) {
          removeChild(wall);
          wall = new LineStripNode(LineStripNode.DEFAULT_COLOR);
          Array<Vector3> segment = new Array<>();
          segment.add(points.get(points.size - 1));
          segment.add(localPoint);
          wall.setPoints(segment);
          addChild(wall);
        } else {
          removeChild(wall);
        }
        break;
      case DrawMode.EXTRUDE:
        // The height may not go below the base of the outline, taken from the first point's y.
        if (localPoint.y < points.first().y) localPoint.y = points.first().y;

        removeChild(wall);
        wall = new LineStripNode(Color.RED);
        Array<Vector3> segment = new Array<>();
        segment.add(points.get(points.size - 1));
        segment.add(localPoint);

        float height = localPoint.y;
        int i = 0;
        // For each base edge i to i+1, adds a vertical from point i up by height and the raised
        // copy of that edge; a closed square of 5 points gives 2 + 4 * 4 = 18 strip vertices.
        while (i < points.size - 1) {
          segment.add(points.get(i), points.get(i).cpy().add(0.0f, height, 0.0f));
          segment.add(
              points.get(i).cpy().add(0.0f, height, 0.0f),
              points.get(i + 1).cpy().add(0.0f, height, 0.0f));
          i++;
        }
        wall.setPoints(segment);
        addChild(wall);
        break;
      case DrawMode.FINISH:
        // Reached on the first preview after the height click: drops the preview and detaches the
        // pointer for good.
        removeChild(wall);
        if (tool != null) {
          tool.previewListener = null;
          removeChild(tool);
          tool = null;
        }
        break;
    }
  }

  /**
   * Committed point hit handler. In segment mode adds a point, closing the outline when the hit is
   * near the first point; in extrude mode adds the raised edges and finishes drawing.
   *
   * @param hitPoint local point in world.
   */
  private void commitPoint(Vector3 hitPoint) {
    // Clicks while the pointer is outside are ignored in every mode.
    if (!tool.isPointerInside()) {
      return;
    }
    Vector3 localPoint = hitPoint;
    switch (mode) {
      case DrawMode.SEGMENT:

        // Closes only with at least four points already placed and a click within 150 units of the
        // first; with three points the click just adds a fourth.
        if (points.size > 3 && (points.first().dst(localPoint) <= 150.0f)) {
          addPoint(points.first()); // Closing point
          mode = DrawMode.EXTRUDE;
          // Hands the pointer a segment made of the first point and the up axis.
          tool.segment.set(points.first(), Vector3.Y.cpy());
        } else {
          addPoint(localPoint);
        }
        break;
      case DrawMode.EXTRUDE:

        if (localPoint.y < points.first().y) localPoint.y = points.first().y;
        float height = localPoint.y;
        // The edge count is fixed before the loop, so points appended inside it are not walked
        // again.
        int p = this.points.size - 1;

        int i = 0;
        while (i < p) {
          points.add(points.get(i));
          points.add(points.get(i).cpy().add(0.0f, height, 0.0f));
          points.add(points.get(i + 1).cpy().add(0.0f, height, 0.0f));
          i++;
        }
        addPoint(localPoint);
        // The pointer stops taking clicks; the FINISH cleanup itself waits for the next preview
        // event.
        tool.enabled = false;
        mode = DrawMode.FINISH;

        break;
    }
  }

  /** To nest state constants in a specific namespace. */
  static final class DrawMode {

    public static final int SEGMENT = 1;
    public static final int EXTRUDE = 2;
    public static final int FINISH = 3;

    protected DrawMode() {}
  }
}
