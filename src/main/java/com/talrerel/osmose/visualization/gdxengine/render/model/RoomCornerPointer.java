/*
 * Builds a fixed axis marker at construction from three arrows that start at the origin: green
 * along X and Z with length 500, and firebrick along Y with length 1000. The model and its
 * renderable exist as soon as the constructor returns, with no separate load step. The parent
 * class receives the camera.
 */
package com.talrerel.osmose.visualization.gdxengine.render.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.talrerel.core.gdx.assets.models.named.NamedModel;
import com.talrerel.osmose.visualization.gdxengine.render.RenderableModel;

public final class RoomCornerPointer extends CameraRelative3D {

  public RoomCornerPointer(PerspectiveCamera camera) {
    super(camera);

    final ModelBuilder modelBuilder = new ModelBuilder();
    modelBuilder.begin();

    // A single node holds all three parts, so they share one transform.
    modelBuilder.node();
    // After the end point come the cap length and stem thickness (0.1 and 0.2) and the number of
    // divisions around the arrow (6).
    modelBuilder
        .part(
            "arrow X",
            GL20.GL_TRIANGLES,
            Usage.Position | Usage.ColorUnpacked | Usage.Normal,
            new Material(ColorAttribute.createDiffuse(Color.GREEN)))
        .arrow(0, 0, 0, 500, 0, 0, 0.1f, 0.2f, 6);
    modelBuilder
        .part(
            "arrow Y",
            GL20.GL_TRIANGLES,
            Usage.Position | Usage.ColorUnpacked | Usage.Normal,
            new Material(ColorAttribute.createDiffuse(Color.FIREBRICK)))
        .arrow(0, 0, 0, 0, 1000, 0, 0.1f, 0.2f, 6);
    modelBuilder
        .part(
            "arrow Z",
            GL20.GL_TRIANGLES,
            Usage.Position | Usage.ColorUnpacked | Usage.Normal,
            new Material(ColorAttribute.createDiffuse(Color.GREEN)))
        .arrow(0, 0, 0, 0, 0, 500, 0.1f, 0.2f, 6);

    this.model = new NamedModel(modelBuilder.end(), "internal_RoomCornerPointer3D");
    this.renderable = new RenderableModel(this.model);
  }
}
