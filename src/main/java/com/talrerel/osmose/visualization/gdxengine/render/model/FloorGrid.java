/*
 * Builds one textured quad that serves as a floor or wall plane, and rebuilds its mesh on every
 * build() call. The constructor that takes arguments sets parametric mode: a 25000 by 25000 quad
 * placed at the given position and drawn by the gradient shader with its own parameters. The
 * no-argument constructor leaves normal and texture unset, so the caller must assign them before
 * build(); it gives a semi-transparent quad at the origin. The texture tiles once per 500 units
 * and is owned by the built model. configure() writes into the renderable's shader parameters, so
 * in parametric mode it must follow build().
 */
package com.talrerel.osmose.visualization.gdxengine.render.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import java.util.Iterator;
import com.talrerel.core.gdx.assets.models.named.NamedModel;
import com.talrerel.common.gdx.attributes.DiffuseTextureAttribute;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.render.RenderableModel;
import com.talrerel.osmose.visualization.gdxengine.render.SceneRenderer;
import com.talrerel.osmose.visualization.gdxengine.render.shader.custom.GradientShader.ShaderParams;
import com.talrerel.osmose.visualization.gdxengine.scene.RenderUserData;

public final class FloorGrid extends BaseRenderer {

  public Vector3 position;
  public Vector3 normal;
  public Texture texture;
  public float width;
  public float depth;
  private float elevation;
  /**
   * Fixed at construction; chooses between positioned vertices plus gradient shader parameters and
   * origin-based vertices with a blended material.
   */
  private final boolean parametric;
  private boolean lit;
  /**
   * Last model produced by build(), kept so that a rebuild can dispose it.
   */
  private Model builtModel;

  public FloorGrid() {
    this.parametric = false;
  }

  public FloorGrid(
      final Vector3 normal,
      final Texture texture,
      final Vector3 position,
      float elevation,
      final boolean lit) {
    // With 500-unit tiling, 25000 gives 50 texture repeats along each axis.
    this.width = 25000f;
    this.depth = 25000f;
    this.normal = normal;
    this.texture = texture;
    this.position = position;
    this.elevation = elevation;
    this.lit = lit;
    this.parametric = true;
  }

  public final void build() {
    Vector3 tl;
    Vector3 tr;
    Vector3 bl;
    Vector3 br;

    final Vector3 origin = new Vector3();

    if (this.parametric) {
      // Vector3.equals compares components exactly, so any normal other than exactly (0, 1, 0)
      // takes the vertical branch.
      if (this.normal.equals(Vector3.Y)) {
        // Horizontal plane: X spans ±width/2 and Z spans ±depth/2 at height position.y, so
        // position.x and position.z do not move the quad. For a width of 25000, X runs from -12500
        // to 12500.
        tl = origin.cpy().add(-this.width / 2, this.position.y, -this.depth / 2);
        tr = origin.cpy().add(this.width / 2, this.position.y, -this.depth / 2);
        bl = origin.cpy().add(-this.width / 2, this.position.y, this.depth / 2);
        br = origin.cpy().add(this.width / 2, this.position.y, this.depth / 2);
      } else {
        // Vertical plane: depth is used as the height along Y, and the quad lies in the plane z =
        // position.z.
        tl = origin.cpy().add(-this.width / 2, this.depth / 2, this.position.z);
        tr = origin.cpy().add(this.width / 2, this.depth / 2, this.position.z);
        bl = origin.cpy().add(-this.width / 2, -this.depth / 2, this.position.z);
        br = origin.cpy().add(this.width / 2, -this.depth / 2, this.position.z);
      }
    } else {
      // Same corner layout as above, but the plane passes through the origin.
      if (this.normal.equals(Vector3.Y)) {
        tl = origin.cpy().add(-this.width / 2, 0.f, -this.depth / 2);
        tr = origin.cpy().add(this.width / 2, 0.f, -this.depth / 2);
        bl = origin.cpy().add(-this.width / 2, 0.f, this.depth / 2);
        br = origin.cpy().add(this.width / 2, 0.f, this.depth / 2);
      } else {
        tl = origin.cpy().add(-this.width / 2, this.depth / 2, 0.f);
        tr = origin.cpy().add(this.width / 2, this.depth / 2, 0.f);
        bl = origin.cpy().add(-this.width / 2, -this.depth / 2, 0.f);
        br = origin.cpy().add(this.width / 2, -this.depth / 2, 0.f);
      }
    }

    final MeshPartBuilder.VertexInfo v1 = new MeshPartBuilder.VertexInfo();
    final MeshPartBuilder.VertexInfo v2 = new MeshPartBuilder.VertexInfo();
    final MeshPartBuilder.VertexInfo v3 = new MeshPartBuilder.VertexInfo();
    final MeshPartBuilder.VertexInfo v4 = new MeshPartBuilder.VertexInfo();

    // Each corner gets a 0..1 coordinate, from tl (0,0) to br (1,1); the actual tiling comes from
    // the texture region below.
    final Vector2 u1 = new Vector2(0f, 0f);
    final Vector2 u2 = new Vector2(1f, 0f);
    final Vector2 u3 = new Vector2(0f, 1f);
    final Vector2 u4 = new Vector2(1f, 1f);

    v1.set(tl, this.normal, Color.WHITE, u1);
    v2.set(tr, this.normal, Color.WHITE, u2);
    v3.set(bl, this.normal, Color.WHITE, u3);
    v4.set(br, this.normal, Color.WHITE, u4);

    // Repeat wrapping makes coordinates above 1 tile the image instead of clamping it to the edge.
    texture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
    // The texture repeats once every 500 units
    final float u = this.width / 500f;
    // For a depth of 25000, v = 50.
    final float v = this.depth / 500f;
    // The 500 by 500 size is replaced by setRegion, which sets the region to run from (u, v) to
    // (0, 0), so the quad spans u repeats across and v repeats down.
    final TextureRegion region = new TextureRegion(texture, 500, 500);
    region.setRegion(u, v, 0f, 0f);

    final ModelBuilder modelBuilder = new ModelBuilder();
    modelBuilder.begin();

    final MeshPartBuilder builder;
    // In parametric mode the material carries only the texture. The other branch adds a white
    // diffuse colour and blending at 0.4 opacity.
    if (this.parametric) {
      builder =
          modelBuilder.part(
              "FloorGrid",
              GL20.GL_TRIANGLES,
              new VertexAttributes(
                  new VertexAttribute(VertexAttributes.Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE),
                  new VertexAttribute(VertexAttributes.Usage.Normal, 3, ShaderProgram.NORMAL_ATTRIBUTE),
                  new VertexAttribute(
                      VertexAttributes.Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"),
                  new VertexAttribute(VertexAttributes.Usage.ColorPacked, 4, ShaderProgram.COLOR_ATTRIBUTE)),
              new Material(new DiffuseTextureAttribute(TextureAttribute.Diffuse, region)));
    } else {
      builder =
          modelBuilder.part(
              "FloorGrid",
              GL20.GL_TRIANGLES,
              new VertexAttributes(
                  new VertexAttribute(VertexAttributes.Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE),
                  new VertexAttribute(VertexAttributes.Usage.Normal, 3, ShaderProgram.NORMAL_ATTRIBUTE),
                  new VertexAttribute(
                      VertexAttributes.Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"),
                  new VertexAttribute(VertexAttributes.Usage.ColorPacked, 4, ShaderProgram.COLOR_ATTRIBUTE)),
              new Material(
                  new DiffuseTextureAttribute(TextureAttribute.Diffuse, region),
                  ColorAttribute.createDiffuse(1, 1, 1, 1),
                  new BlendingAttribute(true, 0.4f)));
    }
    // Passes the corners in the order tl, bl, br, tr, which walks around the quad.
    builder.rect(v1, v3, v4, v2);
    // On a rebuild, the texture is taken off the old model's managed list first, so that disposing
    // the old model does not dispose the texture the new model reuses.
    if (this.builtModel != null) {
      final Iterator<Disposable> managed = this.builtModel.getManagedDisposables().iterator();
      while (managed.hasNext()) {
        if (managed.next() == texture) {
          managed.remove();
        }
      }
      this.builtModel.dispose();
    }
    // The new model takes ownership of the texture, so disposing builtModel will dispose it.
    modelBuilder.manage(texture);
    this.builtModel = modelBuilder.end();
    this.model = new NamedModel(this.builtModel, "internal_Quad3D");
    this.renderable = new RenderableModel(this.model);

    // Selects the gradient shader. position shares the same Vector3 object as the field, so later
    // changes to that vector reach the shader. tiling copies u and v from this build.
    if (this.parametric) {
      ((RenderUserData) this.renderable.userData).shaderType = SceneRenderer.ShaderType.SHADER_GRADIENT;
      final ShaderParams shaderParams = new ShaderParams();
      shaderParams.position = position;
      shaderParams.elevation = elevation;
      shaderParams.lit = lit;
      shaderParams.tiling = new Vector2(u, v);
      shaderParams.texture = texture;
      ((RenderUserData) this.renderable.userData).shaderParams = shaderParams;
    }
  }

  @Override
  public final void render(final ModelBatch batch, final Environment environment) {
    super.render(batch, environment);
  }

  /**
   * normal is changed in place with set(), so a vector passed to the constructor by a caller is
   * mutated too. The new orientation changes the geometry only at the next build().
   */
  public final void configure(
      final float elevation,
      final Vector3 position,
      final boolean lit,
      final Model3D.Orientation orientation) {
    this.position = position;
    this.lit = lit;
    this.elevation = elevation;
    switch (orientation) {
      // floor_and_wall gets the same upward normal as floor.
      case floor:
      case floor_and_wall:
        this.normal.set(Vector3.Y);
        break;
      case wall:
        this.normal.set(Vector3.Z);
        break;
      default:
        // An unknown orientation is only logged, and the previous normal is kept.
        Gdx.app.log("Quad3D", "Erreur orientation non reconnue");
        break;
    }

    // Updates the existing ShaderParams object in place; tiling and texture stay as set by the
    // last build().
    if (this.parametric) {
      ((ShaderParams) ((RenderUserData) this.renderable.userData).shaderParams).lit = lit;
      ((ShaderParams) ((RenderUserData) this.renderable.userData).shaderParams).position = position;
      ((ShaderParams) ((RenderUserData) this.renderable.userData).shaderParams).elevation = this.elevation;
    }
  }

  @Override
  public final void update() {
    super.update();
  }
}
