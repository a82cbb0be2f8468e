/*
 * Generates a six-faced box mesh with per-vertex normals, tangents, binormals and texture
 * coordinates, then wraps it as this renderer's model. build() gathers the eight corners in one of
 * two ways: from a unit cube scaled by size and shifted by center, or from a bounding volume when
 * one is held. It passes each face's four corners and its normal to addFace, which writes four
 * vertices in the layout declared in build() and joins them into one quad. build() throws when no
 * material was given.
 */
package com.talrerel.osmose.visualization.gdxengine.render.model;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.core.gdx.assets.models.named.NamedModel;
import com.talrerel.osmose.visualization.gdxengine.bounds.BoundingVolume;
import com.talrerel.osmose.visualization.gdxengine.exceptions.EngineException;
import com.talrerel.osmose.visualization.gdxengine.render.RenderableModel;

public final class Box3D extends ModelRenderer {
  /**
   * When non-null, build() takes the eight corners from this volume instead of from size and
   * center.
   */
  private BoundingVolume volume;
  private Vector3 size = new Vector3();
  private Vector3 center = new Vector3();
  private Material material;

  /** Create a 3D box of the given size with the given material. */
  public Box3D(final Vector3 size, final Material mat) {
    this.size = size;
    material = mat;
  }

  /** Create the box 3D object. */
  @SuppressWarnings({ "MagicNumber", "checkstyle:LocalVariableName", "checkstyle:MagicNumber", "checkstyle:LocalVariableName" })
  public final void build() {
    if (null == material) {
      throw new EngineException("Box3D material missing");
    }
    final ModelBuilder modelBuilder = new ModelBuilder();
    final MeshBuilder meshBuilder = new MeshBuilder();
    modelBuilder.begin();
    // This attribute order fixes the 14 floats that each mpb.vertex call in addFace passes: 3
    // position, 3 normal, 3 tangent, 3 binormal and 2 texture coordinates. Changing one side
    // without the other misplaces vertex data.
    meshBuilder.begin(
        new VertexAttributes(
            VertexAttribute.Position(),
            VertexAttribute.Normal(),
            VertexAttribute.Tangent(),
            VertexAttribute.Binormal(),
            VertexAttribute.TexCoords(0)),
        GL20.GL_TRIANGLES);
    meshBuilder.part("box3D", GL20.GL_TRIANGLES);
    final float w = size.x;
    final float l = size.y;
    final float h = size.z;
    // Corner names give x, y and z in that order, where 0 is the -0.5 side and 1 is the +0.5 side
    // of the unit cube, so v101 is (+, -, +).
    final Vector3 v000 = new Vector3();
    final Vector3 v010 = new Vector3();
    final Vector3 v100 = new Vector3();
    final Vector3 v110 = new Vector3();
    final Vector3 v001 = new Vector3();
    final Vector3 v011 = new Vector3();
    final Vector3 v101 = new Vector3();
    final Vector3 v111 = new Vector3();
    if (null == volume) {
      // build a rectangle ourselves
      final Matrix4 boxTransform = new Matrix4();
      // Example: size (2, 4, 6) scales v000 (-0.5, -0.5, -0.5) to (-1, -2, -3) and v111 to (1, 2,
      // 3), before center is added.
      boxTransform.setToScaling(w, l, h);
      v000.set(-0.5f, -0.5f, -0.5f).mul(boxTransform).add(center);
      v010.set(-0.5f, 0.5f, -0.5f).mul(boxTransform).add(center);
      v100.set(0.5f, -0.5f, -0.5f).mul(boxTransform).add(center);
      v110.set(0.5f, 0.5f, -0.5f).mul(boxTransform).add(center);
      v001.set(-0.5f, -0.5f, 0.5f).mul(boxTransform).add(center);
      v011.set(-0.5f, 0.5f, 0.5f).mul(boxTransform).add(center);
      v101.set(0.5f, -0.5f, 0.5f).mul(boxTransform).add(center);
      v111.set(0.5f, 0.5f, 0.5f).mul(boxTransform).add(center);
    } else {
      // use the bounding volume we already have
      volume.getCorner000(v000);
      volume.getCorner001(v001);
      volume.getCorner011(v011);
      volume.getCorner010(v010);
      volume.getCorner100(v100);
      volume.getCorner110(v110);
      volume.getCorner101(v101);
      volume.getCorner111(v111);
    }
    // zFront, xFront and yFront are all this same vector a, because set(), nor() and scl() return
    // it. Each must be fully used by its two addFace calls before a is set again, and scl(-1)
    // flips it in place for the second face.
    final Vector3 a = new Vector3();
    final Vector3 b = new Vector3();
    // Centre of the z = -0.5 face minus centre of the z = +0.5 face, normalised; for an
    // axis-aligned box this is (0, 0, -1).
    final Vector3 zFront = a.set(v000).lerp(v110, 0.5f).sub(b.set(v001).lerp(v111, 0.5f)).nor();
    addFace(meshBuilder, v000, v010, v110, v100, zFront);
    addFace(meshBuilder, v011, v001, v101, v111, zFront.scl(-1f));
    // Here the y = -0.5 face centre minus the y = +0.5 face centre, which is (0, -1, 0) for an
    // axis-aligned box.
    final Vector3 xFront = a.set(v000).lerp(v101, 0.5f).sub(b.set(v010).lerp(v111, 0.5f)).nor();
    addFace(meshBuilder, v001, v000, v100, v101, xFront);
    addFace(meshBuilder, v010, v011, v111, v110, xFront.scl(-1f));
    // Here the x = -0.5 face centre minus the x = +0.5 face centre, which is (-1, 0, 0) for an
    // axis-aligned box.
    final Vector3 yFront = a.set(v000).lerp(v011, 0.5f).sub(b.set(v100).lerp(v111, 0.5f)).nor();
    addFace(meshBuilder, v001, v011, v010, v000, yFront);
    addFace(meshBuilder, v100, v110, v111, v101, yFront.scl(-1f));
    // meshBuilder.end() finishes the single mesh that holds all six faces, and that mesh becomes
    // one model part with the stored material.
    modelBuilder.part("box3d", meshBuilder.end(), GL20.GL_TRIANGLES, material);
    model = new NamedModel(modelBuilder.end(), "internal_BOX3D");
    renderable = new RenderableModel(model);
  }

  /**
   * Adds one quad with a flat normal. The tangent runs from c00 to c01 and the binormal is normal
   * × tangent. Texture coordinates (0,0), (0,1), (1,1) and (1,0) go to c00, c10, c11 and c01.
   */
  @SuppressWarnings({ "checkstyle:LocalVariableName", "checkstyle:MagicNumber" })
  private static void addFace(
      final MeshPartBuilder mpb,
      final Vector3 c00,
      final Vector3 c10,
      final Vector3 c11,
      final Vector3 c01,
      final Vector3 normal) {
    // Sets the builder's UV range from this face's edge lengths before any of its vertices are
    // written.
    setUvs(mpb, c00, c10, c01);
    final Vector3 tangent = c01.cpy().sub(c00).nor();
    final Vector3 binormal = normal.cpy().crs(tangent).nor();
    final short i00 =
        mpb.vertex(
            c00.x,
            c00.y,
            c00.z,
            normal.x,
            normal.y,
            normal.z,
            tangent.x,
            tangent.y,
            tangent.z,
            binormal.x,
            binormal.y,
            binormal.z,
            0f,
            0f);
    final short i10 =
        mpb.vertex(
            c10.x,
            c10.y,
            c10.z,
            normal.x,
            normal.y,
            normal.z,
            tangent.x,
            tangent.y,
            tangent.z,
            binormal.x,
            binormal.y,
            binormal.z,
            0f,
            1f);
    final short i11 =
        mpb.vertex(
            c11.x,
            c11.y,
            c11.z,
            normal.x,
            normal.y,
            normal.z,
            tangent.x,
            tangent.y,
            tangent.z,
            binormal.x,
            binormal.y,
            binormal.z,
            1f,
            1f);
    final short i01 =
        mpb.vertex(
            c01.x,
            c01.y,
            c01.z,
            normal.x,
            normal.y,
            normal.z,
            tangent.x,
            tangent.y,
            tangent.z,
            binormal.x,
            binormal.y,
            binormal.z,
            1f,
            0f);
    // rect() gets the indices in the order c10, c11, c01, c00, and that order fixes the winding of
    // the two triangles.
    mpb.rect(i10, i11, i01, i00);
  }

  /**
   * Example: edge c00→c10 of length 2 and edge c00→c01 of length 1 give u = 0.5, so v becomes 2, u
   * becomes 1 and the range is (0,0)-(1,2). The reverse lengths give u = 2 and the range
   * (0,0)-(2,1).
   */
  @SuppressWarnings({ "checkstyle:HiddenField", "checkstyle:MagicNumber" })
  private static void setUvs(final MeshPartBuilder meshPartBuilder, final Vector3 c00, final Vector3 c10, final Vector3 c01) {
    if (null != meshPartBuilder) {
      final float w2 = c10.cpy().sub(c00).len();
      final float h2 = c01.cpy().sub(c00).len();
      float u = h2 / w2;
      float v = 1f;
      if (!(u > 1f)) {
        v = 1f / u;
        u = 1f;
      }
      meshPartBuilder.setUVRange(0f, 0f, u, v);
    }
  }
}
