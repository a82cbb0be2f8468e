/*
 * Builds an animated pointer from three 1000-unit planes: a target plane on y = 0, a
 * semi-transparent shadow plane on y = 1, and an upright front plane in z = 0. A looping
 * one-second bounce lifts the front plane by 200 units, grows the target plane from 0.7 to 1 and
 * shrinks the shadow from 1.3 to 1, with all three peaking at 0.75 s. Texture paths fall back to
 * defaults unless non-empty overrides are given. update() advances the animation only while
 * enabled.
 */
package com.talrerel.osmose.visualization.gdxengine.render.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.model.Animation;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodeAnimation;
import com.badlogic.gdx.graphics.g3d.model.NodeKeyframe;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.core.gdx.assets.models.named.NamedModel;
import com.talrerel.common.gdx.attributes.DiffuseTextureAttribute;
import com.talrerel.osmose.visualization.gdxengine.render.RenderableModel;

public final class ViewFinderPointer extends CameraRelative3D {

  private AnimationController animator;
  /**
   * The defaults are replaced only by non-null, non-empty constructor arguments.
   */
  private String mainTexturePath = "3d/finder/pointer-01-main.png";
  private String targetTexturePath = "3d/finder/pointer-01-cible.png";

  public ViewFinderPointer(
      PerspectiveCamera camera, String mainTexturePath, String targetTexturePath) {
    super(camera);

    if (mainTexturePath != null && !mainTexturePath.isEmpty()) {
      this.mainTexturePath = mainTexturePath;
    }
    if (targetTexturePath != null && !targetTexturePath.isEmpty()) {
      this.targetTexturePath = targetTexturePath;
    }

    final ModelBuilder modelBuilder = new ModelBuilder();
    modelBuilder.begin();

    Material planeMaterial;

    // Each node() call starts a new node. Its id is looked up later by getNode to attach
    // animations, so renaming one breaks that lookup.
    Node currentNode = modelBuilder.node();
    currentNode.id = "floor";

    // Texture loads the file from its path immediately, during construction.
    planeMaterial =
        new Material(
            new DiffuseTextureAttribute(
                DiffuseTextureAttribute.Diffuse, new Texture(this.targetTexturePath)),
            ColorAttribute.createDiffuse(Color.WHITE),
            new BlendingAttribute(true, 1f));

    // The target and shadow vertex formats have no normal attribute; only the front plane has
    // normals.
    modelBuilder
        .part(
            "plane_floor",
            GL20.GL_TRIANGLES,
            new VertexAttributes(
                new VertexAttribute(VertexAttributes.Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE),
                new VertexAttribute(
                    VertexAttributes.Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"),
                new VertexAttribute(VertexAttributes.Usage.ColorPacked, 4, ShaderProgram.COLOR_ATTRIBUTE)),
            planeMaterial)
        .rect(
            new Vector3(-500, 0, -500),
            new Vector3(-500, 0, 500),
            new Vector3(500, 0, 500),
            new Vector3(500, 0, -500),
            Vector3.Y.cpy());

    currentNode = modelBuilder.node();
    currentNode.id = "shadow";

    planeMaterial =
        new Material(
            new DiffuseTextureAttribute(
                DiffuseTextureAttribute.Diffuse,
                new Texture("3d/finder/pointer-01-ombre.png")),
            ColorAttribute.createDiffuse(Color.WHITE),
            new BlendingAttribute(true, 0.6f));

    modelBuilder
        .part(
            "plane_shadow",
            GL20.GL_TRIANGLES,
            new VertexAttributes(
                new VertexAttribute(VertexAttributes.Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE),
                new VertexAttribute(
                    VertexAttributes.Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"),
                new VertexAttribute(VertexAttributes.Usage.ColorPacked, 4, ShaderProgram.COLOR_ATTRIBUTE)),
            planeMaterial)
        .rect(
            new Vector3(-500, 1, -500),
            new Vector3(-500, 1, 500),
            new Vector3(500, 1, 500),
            new Vector3(500, 1, -500),
            Vector3.Y.cpy());

    currentNode = modelBuilder.node();
    currentNode.id = "front";

    planeMaterial =
        new Material(
            new DiffuseTextureAttribute(
                DiffuseTextureAttribute.Diffuse, new Texture(this.mainTexturePath)),
            ColorAttribute.createDiffuse(Color.WHITE),
            new BlendingAttribute(true, 1f));

    modelBuilder
        .part(
            "plane_front",
            GL20.GL_TRIANGLES,
            new VertexAttributes(
                new VertexAttribute(VertexAttributes.Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE),
                new VertexAttribute(VertexAttributes.Usage.Normal, 3, ShaderProgram.NORMAL_ATTRIBUTE),
                new VertexAttribute(
                    VertexAttributes.Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"),
                new VertexAttribute(VertexAttributes.Usage.ColorPacked, 4, ShaderProgram.COLOR_ATTRIBUTE)),
            planeMaterial)
        .rect(
            new Vector3(-500, 0, 0),
            new Vector3(500, 0, 0),
            new Vector3(500, 1000, 0),
            new Vector3(-500, 1000, 0),
            Vector3.Z.cpy());

    this.model = new NamedModel(modelBuilder.end(), "internal_ViewFinderPointer");
    this.renderable = new RenderableModel(this.model);

    final Animation anim = new Animation();
    anim.duration = 1f;
    anim.id = "bounce";
    final NodeAnimation translation_anim = new NodeAnimation();
    translation_anim.node = renderable.getNode("front");
    translation_anim.translation = new Array<>();
    // Keyframes at 0, 0.75 and 1 s: the front plane rises 200 units over 0.75 s and drops back in
    // 0.25 s.
    translation_anim.translation.add(new NodeKeyframe(0, Vector3.Zero.cpy()));
    translation_anim.translation.add(
        new NodeKeyframe(anim.duration / 4 * 3, Vector3.Y.cpy().scl(200f)));
    translation_anim.translation.add(new NodeKeyframe(anim.duration, Vector3.Zero.cpy()));
    anim.nodeAnimations.add(translation_anim);

    final NodeAnimation floorAnimation = new NodeAnimation();
    floorAnimation.node = renderable.getNode("floor");
    floorAnimation.scaling = new Array<>();
    // The target plane is at full size at the top of the bounce and shrinks to 0.7 at ground
    // level.
    floorAnimation.scaling.add(new NodeKeyframe(0, new Vector3(0.7f, 0.7f, 0.7f)));
    floorAnimation.scaling.add(
        new NodeKeyframe(anim.duration / 4 * 3, new Vector3(1f, 1f, 1f)));
    floorAnimation.scaling.add(
        new NodeKeyframe(anim.duration, new Vector3(0.7f, 0.7f, 0.7f)));
    anim.nodeAnimations.add(floorAnimation);

    final NodeAnimation shadowAnimation = new NodeAnimation();
    shadowAnimation.node = renderable.getNode("shadow");
    shadowAnimation.scaling = new Array<>();
    // The shadow does the opposite: it is largest (1.3) when the front plane is lowest and shrinks
    // to 1 at the peak.
    shadowAnimation.scaling.add(new NodeKeyframe(0, new Vector3(1.3f, 1.3f, 1.3f)));
    shadowAnimation.scaling.add(
        new NodeKeyframe(anim.duration / 4 * 3, new Vector3(1f, 1f, 1f)));
    shadowAnimation.scaling.add(
        new NodeKeyframe(anim.duration, new Vector3(1.3f, 1.3f, 1.3f)));
    anim.nodeAnimations.add(shadowAnimation);

    this.renderable.animations.add(anim);

    this.animator = new AnimationController(this.renderable);

    // -1 loops the bounce without end.
    this.animator.setAnimation("bounce", -1);
  }

  @Override
  public final void update() {
    // While the pointer is disabled, animation time does not advance, so it resumes from the same
    // pose.
    if (this.enabled) {
      this.animator.update(Gdx.graphics.getDeltaTime());
    }

    super.update();
  }
}
