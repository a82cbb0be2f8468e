package com.talrerel.osmose.visualization.gdxengine.objects;

import com.badlogic.gdx.math.Vector3;
import com.talrerel.core.data.info.PointInfo;
import com.talrerel.osmose.visualization.gdxengine.render.overlay.PoiObject;
import com.talrerel.osmose.visualization.gdxengine.visitors.NodeVisitor;

/** 3D info point node. */
public final class InfoPointNode extends LayeredNode {

  public final String label;

  /**
   * Constructor.
   *
   * @param pointInfo point info.
   * @param parentNode parentNode.
   */
  public InfoPointNode(PointInfo pointInfo, InfoPointHost parentNode) {
    super();
    label = pointInfo.label;
    // E.g. label "A" gives the node name "InfoPoint_A".
    setName("InfoPoint_" + label);
    parent = parentNode;
    owner = parentNode;
    setDisplayLayer(Layer.OVERLAY);
    addMarker(new RenderModel(), PoiObject.INFO_ICON_PATH);
  }

  @Override
  public final InfoPointNode asInfoPoint() {
    return this;
  }

  @Override
  public final void accept(NodeVisitor visitor) {
    visitor.visit(this);
  }

  /** Sets the direction to Vector3.Z (rest orientation) rotated by the inverse of the rotation. */
  public final void updateOrientation() {
    // The copies keep the shared Vector3.Z constant and this node's rotation unchanged.
    direction.set(Vector3.Z.cpy().mul(rotation.cpy().conjugate()).nor());
  }
}
