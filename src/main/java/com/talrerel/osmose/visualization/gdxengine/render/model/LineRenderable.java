/*
 * Collects pairs of endpoints through addLine and, on load, builds them into a new GL_LINES model
 * of one colour, whose instance the base renderer then draws. The colour and points must be set
 * before load, since later changes reach the model only when load runs again.
 */
package com.talrerel.osmose.visualization.gdxengine.render.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.core.gdx.assets.models.named.NamedModel;
import com.talrerel.osmose.visualization.gdxengine.render.RenderableModel;

/** A set of 3D line segments of one colour and width, built into a GL_LINES model by load(). */
public class LineRenderable extends ModelRenderer {
  public float lineWidth = 1f;
  private final Color color = new Color(Color.WHITE);
  /**
   * Flat list of endpoints: each addLine appends start then end, so entries 2k and 2k+1 form
   * segment k.
   */
  private final Array<Vector3> points = new Array<>();

  public void setColor(final Color newColor) {
    color.set(newColor);
  }

  public void addLine(final Vector3 from, final Vector3 to) {
    points.add(from, to);
  }

  /** (Re)builds the model from the lines added so far. */
  public void load() {
    // Drops the previous instance and, through ModelRenderer, disposes of its model unless it is
    // asset-backed, so a second load does not keep the first model alive.
    releaseModel();
    final ModelBuilder builder = new ModelBuilder();
    builder.begin();
    final MeshPartBuilder part = builder.part("lines", GL20.GL_LINES, Usage.Position | Usage.ColorUnpacked,
        new Material(ColorAttribute.createDiffuse(color)));
    part.setColor(color);
    // Steps through the endpoints in pairs; with an odd count the last point is left out, e.g. 5
    // points give segments 0-1 and 2-3 only.
    for (int i = 0; i + 1 < points.size; i += 2) {
      part.line(points.get(i), points.get(i + 1));
    }
    model = new NamedModel(builder.end(), "internal_lines");
    renderable = new RenderableModel(model);
    // Copies the owner's transform into the new instance and clears the cached bounds.
    refresh();
  }

  @Override
  public void render(final ModelBatch batch, final Environment environment) {
    Gdx.gl.glLineWidth(lineWidth);
    super.render(batch, environment);
  }
}
