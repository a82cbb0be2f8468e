/*
 * Wraps the mesh that the extruder builds from the given points, height, material, asset id and
 * rotation flag as this renderer's model and renderable, all within the constructor.
 */
package com.talrerel.osmose.visualization.gdxengine.render.model;

import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.utils.Array;
import com.talrerel.core.gdx.assets.models.named.NamedModel;
import com.talrerel.core.gdx.extrusion.ProfileExtruder;
import com.talrerel.core.gdx.geometry.profiles.points.ProfilePoint;
import com.talrerel.osmose.visualization.gdxengine.render.RenderableModel;

public final class ExtrudedProfile extends ModelRenderer {
  /** Constructor define the model for display. */
  public ExtrudedProfile(
      final ProfileExtruder extruder,
      final Array<ProfilePoint> points,
      final float height,
      final int assetID,
      final Material material,
      final boolean rotated) {
    final String name = "internal_profileExtruded";
    // Every instance gets the same model name, whatever its input.
    model =
        new NamedModel(
            extruder.extrude(points, height, material, assetID, rotated), name);
    renderable = new RenderableModel(model);
  }
}
