package com.talrerel.osmose.visualization.gdxengine.visitors;

import com.talrerel.osmose.visualization.gdxengine.scene.SceneNode;

/** Visits scene nodes (see SceneNode#handleEvent). */
public interface NodeVisitor {
  void visit(SceneNode node);
}
