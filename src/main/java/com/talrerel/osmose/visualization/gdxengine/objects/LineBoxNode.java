/*
 * Wireframe box node: the two-argument constructor reads the eight corners of a bound and draws
 * its twelve edges as one line renderable of width 4, while the no-argument constructor creates
 * the node with no renderable. It is neither selectable nor pickable, and every bounds query
 * returns a newly constructed volume instead of one taken from its lines.
 */
package com.talrerel.osmose.visualization.gdxengine.objects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.bounds.BoundingVolume;
import com.talrerel.osmose.visualization.gdxengine.bounds.BoundingVolumes;
import com.talrerel.osmose.visualization.gdxengine.scene.CompositeObject;
import com.talrerel.osmose.visualization.gdxengine.render.SceneRenderer;
import com.talrerel.osmose.visualization.gdxengine.render.model.Box3D;
import com.talrerel.osmose.visualization.gdxengine.render.model.LineRenderable;
import com.talrerel.osmose.visualization.gdxengine.util.RenderLayers;

/** Wireframe box node. */
public final class LineBoxNode extends CompositeObject {

  LineRenderable topEdges;

  LineRenderable bottomEdges;

  private Box3D boxRenderable;

  public LineBoxNode() {
    setName("LineBox");
    setLayer(RenderLayers.DEFAULT);
    this.selectable = false;
    this.pickable = false;
  }

  /** Builds the twelve edges of the given bound as lines of the given color. */
  public LineBoxNode(BoundingVolume bound, Color boxColor) {
    setName("LineBox");
    setLayer(RenderLayers.DEFAULT);
    this.selectable = false;
    this.pickable = false;
    LineRenderable renderable = new LineRenderable();
    // The renderable is added and linked to this node before lines are added; load runs only after
    // all twelve lines exist.
    this.addRenderable(renderable);
    renderable.setNode(this);
    renderable.setColor(boxColor);
    renderable.lineWidth = 4.0f;

    Vector3 cornerOut0 = new Vector3();
    Vector3 cornerOut1 = new Vector3();
    Vector3 cornerOut2 = new Vector3();
    Vector3 cornerOut3 = new Vector3();
    Vector3 cornerOut4 = new Vector3();
    Vector3 cornerOut5 = new Vector3();
    Vector3 cornerOut6 = new Vector3();
    Vector3 cornerOut7 = new Vector3();
    bound.getCorner0(cornerOut0);
    bound.getCorner1(cornerOut1);
    bound.getCorner2(cornerOut2);
    bound.getCorner3(cornerOut3);
    bound.getCorner4(cornerOut4);
    bound.getCorner5(cornerOut5);
    bound.getCorner6(cornerOut6);
    bound.getCorner7(cornerOut7);

    // Ring 0, 1, 3, 2 traces one face, so 0 and 3 are diagonal corners of that face.
    renderable.addLine(cornerOut0.cpy(), cornerOut1.cpy());
    renderable.addLine(cornerOut1.cpy(), cornerOut3.cpy());
    renderable.addLine(cornerOut3.cpy(), cornerOut2.cpy());
    renderable.addLine(cornerOut2.cpy(), cornerOut0.cpy());

    // Same ring on the opposite face, corners 4, 5, 7, 6.
    renderable.addLine(cornerOut4.cpy(), cornerOut5.cpy());
    renderable.addLine(cornerOut5.cpy(), cornerOut7.cpy());
    renderable.addLine(cornerOut7.cpy(), cornerOut6.cpy());
    renderable.addLine(cornerOut6.cpy(), cornerOut4.cpy());

    // Four edges joining each corner to its partner on the opposite face, offset by 4.
    renderable.addLine(cornerOut0.cpy(), cornerOut4.cpy());
    renderable.addLine(cornerOut1.cpy(), cornerOut5.cpy());
    renderable.addLine(cornerOut3.cpy(), cornerOut7.cpy());
    renderable.addLine(cornerOut2.cpy(), cornerOut6.cpy());

    renderable.load();
  }

  @Override
  public final void releaseRenderables() {
    super.releaseRenderables();
    // Both fields are cleared together with the base release.
    topEdges = null;
    bottomEdges = null;
  }

  @Override
  public final void dispose() {
    super.dispose();
    // Removal from the shared scene renderer happens only when a box renderable was set.
    if (boxRenderable != null) {
      boxRenderable.setNode(null);
      SceneRenderer.getInstance().removeObject(boxRenderable);
    }
  }

  @Override
  public final BoundingVolume getSelectionBounds() {
    return new BoundingVolume();
  }

  @Override
  public final BoundingVolume getVisibleBounds() {
    return new BoundingVolume();
  }

  @Override
  public final BoundingVolumes getAllBounds() {
    return new BoundingVolumes();
  }
}
