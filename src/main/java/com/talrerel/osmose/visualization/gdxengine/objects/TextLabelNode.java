/*
 * Node showing a text renderable built from the given name, which also becomes the node name.
 */
package com.talrerel.osmose.visualization.gdxengine.objects;

import com.talrerel.osmose.visualization.gdxengine.render.model.TextRenderable;

/** Node rendering a text label. */
public final class TextLabelNode extends RenderableNode {

  public TextLabelNode(final String name) {
    super(new TextRenderable(name));
    setName(name);
  }
}
