package com.talrerel.osmose.visualization.gdxengine.objects;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.scene.CompositeObject;
import com.talrerel.osmose.visualization.gdxengine.render.model.FloorGrid;
import com.talrerel.osmose.visualization.gdxengine.util.RenderLayers;

/** Node showing a textured image grid. */
public final class ImageNode extends CompositeObject {

  private final Vector3 position = new Vector3();

  private float width, height;
  private Pixmap pixmap;
  private Texture texture;

  /**
   * Constructor.
   *
   * @param position vector handed to the grid as its normal.
   * @param origin node origin.
   * @param width grid width.
   * @param height grid depth.
   * @param image texture to show.
   * @param label node name.
   */
  ImageNode(Vector3 position, Vector3 origin, float width, float height, Texture image, String label) {
    super();
    setName(label);
    setLayer(RenderLayers.DEFAULT);
    this.selectable = false;
    this.pickable = false;
    // set() copies the values, so later changes to the caller's vector do not reach this node.
    this.position.set(position);
    this.width = width;
    this.height = height;
    this.texture = image;
    this.pixmap = null;
    // The origin is set after the fields are filled. buildRenderable reads it later as the grid
    // position.
    setOrigin(origin);
  }

  /**
   * Every call creates and adds another grid renderable.
   */
  public final void buildRenderable() {

    FloorGrid grid = new FloorGrid();
    grid.width = width;
    grid.depth = height;
    grid.normal = position;
    grid.position = origin;

    // A given texture takes precedence, and a pixmap is only converted when there is no texture.
    // With neither, grid.texture is left unset.
    if (texture != null) {
      grid.texture = texture;
    } else if (pixmap != null) {
      grid.texture = new Texture(pixmap);
    }

    grid.setNode(this);
    grid.build();

    this.addRenderable(grid);
  }
}
