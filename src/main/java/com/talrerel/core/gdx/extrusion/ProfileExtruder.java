package com.talrerel.core.gdx.extrusion;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.core.gdx.geometry.profiles.points.ProfilePoint;

/**
 * Builds the walls of a profile pushed along a height: the profile lies in the floor plane (x, z)
 * and rises along y, or, rotated, lies in the wall plane (x, y) and comes out along z.
 */
public class ProfileExtruder {

  /**
   * One quad per profile edge, from each point to the next (the profile is not closed unless its
   * last point repeats the first). The model's node is named "profile_" + assetID.
   */
  public Model extrude(final Array<ProfilePoint> points, final float height, final Material material, final int assetID, final boolean rotated) {
    final ModelBuilder builder = new ModelBuilder();
    builder.begin();
    builder.node().id = "profile_" + assetID;
    final MeshPartBuilder part = builder.part("profile_" + assetID, GL20.GL_TRIANGLES,
        Usage.Position | Usage.Normal | Usage.TextureCoordinates, material);
    final Vector3 a0 = new Vector3();
    final Vector3 b0 = new Vector3();
    final Vector3 a1 = new Vector3();
    final Vector3 b1 = new Vector3();
    final Vector3 normal = new Vector3();
    final Vector3 along = new Vector3();
    final Vector3 up = rotated ? Vector3.Z : Vector3.Y;
    for (int i = 0; i + 1 < points.size; i++) {
      place(points.get(i), rotated, a0);
      place(points.get(i + 1), rotated, b0);
      a1.set(up).scl(height).add(a0);
      b1.set(up).scl(height).add(b0);
      along.set(b0).sub(a0);
      normal.set(along).crs(up).nor();
      part.rect(a0, b0, b1, a1, normal);
    }
    return builder.end();
  }

  private static void place(final ProfilePoint point, final boolean rotated, final Vector3 out) {
    if (rotated) {
      out.set(point.x, point.y, 0f);
    } else {
      out.set(point.x, 0f, point.y);
    }
  }
}
