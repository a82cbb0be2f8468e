package com.talrerel.osmose.visualization.gdxengine.objects;

import com.talrerel.osmose.visualization.gdxengine.scene.ContainerNode;
import com.talrerel.osmose.visualization.gdxengine.util.RenderLayers;

/** Container node holding a set of outline segments. */
public final class BoxOutlineNode extends ContainerNode {

  final LineSetNode lines;

  public BoxOutlineNode() {
    setName("LineBox");
    setLayer(RenderLayers.DEFAULT);
    this.selectable = false;
    this.pickable = false;
    this.lines = new LineSetNode();
    this.addChild(lines);
  }

  /** Releases the renderables and forgets the tracked segments. */
  @Override
  public final void releaseRenderables() {
    super.releaseRenderables();
    // After the base release, the list is emptied so it no longer tracks the released segments.
    this.lines.segments.clear();
  }
}
