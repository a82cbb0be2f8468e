/*
 * Loads an alarm clock model and its textures synchronously, groups its parts under the Sphere
 * node, and spins them with a looping two-second rotation about Y. load() creates the animator
 * that update() uses, so load() must run before the first update(). update() advances the
 * animation by the frame's delta time.
 */
package com.talrerel.osmose.visualization.gdxengine.render.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.model.Animation;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodeAnimation;
import com.badlogic.gdx.graphics.g3d.model.NodeKeyframe;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.core.gdx.assets.models.ModelAsset;
import com.talrerel.core.gdx.assets.models.named.NamedModel;
import com.talrerel.core.gdx.assets.requests.materials.MaterialUtils;
import com.talrerel.common.gdx.assets.texture.TextureAsset;
import com.talrerel.osmose.visualization.gdxengine.context.Assets;
import com.talrerel.osmose.visualization.gdxengine.render.RenderableModel;

public final class RotatingAlarmClock extends BaseRenderer {

  private AnimationController animator;

  public final void load() {

    // The textures are queued with the model so that a single finishLoading call blocks until all
    // of them are ready.
    Assets.assetManager.load("3d/finder/alarm_ao.jpg", TextureAsset.class);
    Assets.assetManager.load("3d/finder/bureau01.jpg", TextureAsset.class);
    Assets.assetManager.load("3d/finder/bureau01_blur_06.jpg", TextureAsset.class);
    Assets.assetManager.load("3d/finder/grundge02.jpg", TextureAsset.class);
    Assets.assetManager.load("3d/finder/shadow.jpg", TextureAsset.class);
    Assets.assetManager.load("3d/finder/time.jpg", TextureAsset.class);

    Assets.assetManager.load("3d/finder/alarmclock_static.g3dj", ModelAsset.class);
    Assets.assetManager.finishLoading();
    this.model =
        (NamedModel) Assets.assetManager.get("3d/finder/alarmclock_static.g3dj", ModelAsset.class);
    MaterialUtils.apply(this.model);
    this.renderable = new RenderableModel(this.model);

    // Animations
    final Node node = this.renderable.getNode("Sphere");
    // Making these nodes children of Sphere lets them inherit its rotation; otherwise only the
    // sphere would turn.
    this.renderable.getNode("Timer.cadran").attachTo(node);
    this.renderable.getNode("Glass").attachTo(node);
    this.renderable.getNode("Cylinder.001").attachTo(node);
    this.renderable.getNode("Cube").attachTo(node);

    final Animation anim = new Animation();
    anim.duration = 2f;
    anim.id = "rotate";
    final NodeAnimation nodeAnim = new NodeAnimation();
    nodeAnim.node = this.renderable.getNode("Sphere");
    // With a duration of 2, quarterDuration is 0.5, giving keyframes at 0, 0.5, 1, 1.5 and 2 s
    // with angles -180, -90, 0, 90 and 180: one full turn, 90 degrees per half second.
    float quarterDuration = anim.duration / 4;
    nodeAnim.rotation = new Array<>();
    nodeAnim.rotation.add(
        new NodeKeyframe(0, new Quaternion(new Vector3(Vector3.Y.cpy()), -180)));
    nodeAnim.rotation.add(
        new NodeKeyframe(
            quarterDuration, new Quaternion(new Vector3(Vector3.Y.cpy()), -90)));
    nodeAnim.rotation.add(
        new NodeKeyframe(
            2 * quarterDuration, new Quaternion(new Vector3(Vector3.Y.cpy()), 0)));
    nodeAnim.rotation.add(
        new NodeKeyframe(
            3 * quarterDuration, new Quaternion(new Vector3(Vector3.Y.cpy()), 90)));
    nodeAnim.rotation.add(
        new NodeKeyframe(
            anim.duration, new Quaternion(new Vector3(Vector3.Y.cpy()), 180)));
    anim.nodeAnimations.add(nodeAnim);
    this.renderable.animations.add(anim);

    this.animator = new AnimationController(this.renderable);

    // A loop count of -1 repeats the animation without end.
    this.animator.setAnimation("rotate", -1);
  }

  @Override
  public final void update() {
    super.update();

    this.animator.update(Gdx.graphics.getDeltaTime());
  }
}
