/*
 * Collects flat coloured rectangles into one model. The constructor opens a ModelBuilder, each
 * addRect adds a separate part with its own blended material, and build closes the builder and
 * wraps the result as model and renderable. addRect therefore has to come before build.
 */
package com.talrerel.osmose.visualization.gdxengine.render.overlay;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.core.gdx.assets.models.named.NamedModel;
import com.talrerel.osmose.visualization.gdxengine.render.RenderableModel;
import com.talrerel.osmose.visualization.gdxengine.render.model.BaseRenderer;

public final class RectShape2D extends BaseRenderer {
  private final ModelBuilder builder = new ModelBuilder();

  public RectShape2D() {
    builder.begin();
    renderMode = 2;
  }

  /** Adds a rectangle mesh. */
  @SuppressWarnings("MagicNumber")
  public final void addRect(final Vector3 vector1, final Vector3 vector2, final Color color) {
    // Each call makes a new material: diffuse set from color, blending by source alpha, and depth
    // function 0, which libGDX treats as depth testing off.
    final Material material =
        new Material(
            ColorAttribute.createDiffuse(color),
            new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA),
            new DepthTestAttribute(0));
    // Only x and y are kept; z is forced to 0. Example: vector1 (0, 0) and vector2 (10, 5) give
    // the corners (0,0), (10,0), (10,5) and (0,5).
    final Vector3 v1 = new Vector3(vector1.x, vector1.y, 0);
    final Vector3 v2 = new Vector3(vector2.x, vector1.y, 0);
    final Vector3 v3 = new Vector3(vector2.x, vector2.y, 0);
    final Vector3 v4 = new Vector3(vector1.x, vector2.y, 0);
    final Vector3 normal = Vector3.Z.cpy();
    builder
        .part(
            "shape_rect", GL20.GL_TRIANGLES, Usage.Position | Usage.Normal, material)
        .rect(v4, v3, v2, v1, normal);
  }

  /** Create the rectangle model from the builder data. */
  public final void build() {
    model = new NamedModel(builder.end(), "internal_shape2D");
    renderable = new RenderableModel(model);
  }
}
