/*
 * Every test shares one headless libGDX application, started once per class. It uses HeadlessGL20
 * as GL, an 800x600 MockGraphics, and a MockInput whose pointer reads the static touch vector.
 * Before each test a new perspective camera becomes SceneRenderer's 3D camera. It sits at (0, 40,
 * 1000) and looks along -z, and towardsMinusZ builds rays along that same direction from the plane
 * z = 1000. Nodes enter the scene through activate and leave through deactivate or dispose.
 * SceneObjectRegistry.pick returns compositeHits keyed by distance, so firstKey gives the nearest
 * hit.
 */
package com.talrerel.osmose.visualization.gdxengine.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.talrerel.core.gdx.assets.models.ModelAsset;
import com.talrerel.osmose.stubs.gdx.HeadlessGL20;
import com.talrerel.osmose.visualization.gdxengine.bounds.BoundingVolume;
import com.talrerel.osmose.visualization.gdxengine.context.Assets;
import com.talrerel.osmose.visualization.gdxengine.context.RenderContext2;
import com.talrerel.osmose.visualization.gdxengine.render.SceneRenderer;
import com.talrerel.osmose.visualization.gdxengine.render.model.Box3D;
import com.talrerel.osmose.visualization.gdxengine.scene.SceneObjectRegistry;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The scene graph over libGDX's headless backend and the GL stand-in: a model file loaded through
 * the engine's asset manager, objects added and removed, bounds, ray picking and tap input.
 */
public class SceneGraphTest {
  private static final String STOOL = "3d/test/stool.g3dj";
  private static HeadlessApplication app;
  private static final Vector3 touch = new Vector3();

  @BeforeClass
  public static void startEngine() {
    final HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
    // A negative rate keeps the headless loop from calling render, so only the tests drive the
    // scene.
    config.updatesPerSecond = -1;
    app = new HeadlessApplication(new ApplicationAdapter() {}, config);
    // These globals are set after the HeadlessApplication constructor, which installs its own mock
    // graphics and input.
    Gdx.gl = Gdx.gl20 = new HeadlessGL20();
    Gdx.graphics = new MockGraphics() {
      @Override
      public int getWidth() {
        return 800;
      }

      @Override
      public int getHeight() {
        return 600;
      }
    };
    // Code that reads Gdx.input.getX() and getY() sees the point last stored in touch, which the
    // tap test sets before touching.
    Gdx.input = new MockInput() {
      @Override
      public int getX() {
        return (int) touch.x;
      }

      @Override
      public int getY() {
        return (int) touch.y;
      }
    };
    Assets.headless = true;
  }

  @AfterClass
  public static void stopEngine() {
    if (app != null) {
      app.exit();
    }
  }

  private PerspectiveCamera camera;

  @Before
  public void lookAtOrigin() {
    camera = new PerspectiveCamera(60f, 800f, 600f);
    // The camera looks straight along -z at height 40, and the 800x600 viewport puts the screen
    // centre (400, 300) on that axis.
    camera.position.set(0f, 40f, 1000f);
    camera.lookAt(0f, 40f, 0f);
    camera.near = 1f;
    camera.far = 5000f;
    camera.update();
    SceneRenderer.getInstance().camera3D = camera;
  }

  private static Ray towardsMinusZ(final float x, final float y) {
    return new Ray(new Vector3(x, y, 1000f), new Vector3(0f, 0f, -1f));
  }

  @Test
  public void modelFromFileIsAddedPickedAndRemoved() {
    Assets.assetManager.load(STOOL, ModelAsset.class);
    // finishLoading blocks until the model is loaded, so the node built next finds it in the asset
    // manager.
    Assets.assetManager.finishLoading();
    final LabeledModelNode stool = new LabeledModelNode(null, "stool", STOOL);
    stool.activate();

    final BoundingVolume bounds = stool.getVisibleBounds();
    assertEquals(new Vector3(-50f, 0f, -30f), bounds.min);
    assertEquals(new Vector3(50f, 80f, 30f), bounds.max);

    stool.translate(new Vector3(200f, 0f, 0f), false);
    // Moving the stool by 200 in x shifts its bounds from -50..50 to 150..250.
    assertEquals(150f, stool.getVisibleBounds().min.x, 1e-3f);
    assertEquals(250f, stool.getVisibleBounds().max.x, 1e-3f);

    final SceneObjectRegistry registry = SceneObjectRegistry.getInstance();
    SceneObjectRegistry.PickResult hits = registry.pick(towardsMinusZ(200f, 40f));
    assertSame(stool, hits.compositeHits.get(hits.compositeHits.firstKey()));
    // The ray starts at z 1000 and meets the stool's front at z 30, so the nearest hit is at
    // distance 1000 - 30 = 970. The ray at x 0 misses the stool, which now spans x 150..250.
    assertEquals(970f, hits.compositeHits.firstKey(), 1e-3f);
    assertFalse(registry.pick(towardsMinusZ(0f, 40f)).compositeHits.containsValue(stool));

    final int drawn = SceneRenderer.getInstance().objects.size;
    stool.dispose();
    // Dispose removes exactly one object from the renderer, drops the node from the registry, and
    // unloads the model file.
    assertEquals(drawn - 1, SceneRenderer.getInstance().objects.size);
    assertFalse(registry.objects.contains(stool));
    assertFalse(registry.pick(towardsMinusZ(200f, 40f)).compositeHits.containsValue(stool));
    assertFalse(Assets.assetManager.isLoaded(STOOL));
  }

  @Test
  public void nearestObjectIsPickedFirst() {
    final Material grey = new Material(ColorAttribute.createDiffuse(Color.GRAY));
    final PanelNode back = new PanelNode(400f, 100f, grey);
    final PanelNode front = new PanelNode(100f, 100f, grey);
    // Back ends up 300 further along the ray than front, so front is the first hit. The asserted
    // max shows a 400 by 100 panel around z -300: x up to 200, z up to -250.
    back.translate(new Vector3(0f, 0f, -300f), false);
    back.activate();
    front.activate();

    final SceneObjectRegistry.PickResult hits = SceneObjectRegistry.getInstance().pick(towardsMinusZ(0f, 0f));
    assertSame(front, hits.compositeHits.get(hits.compositeHits.firstKey()));
    assertTrue(hits.compositeHits.containsValue(back));
    assertEquals(new Vector3(200f, 5f, -250f), back.getVisibleBounds().max);

    // Deactivating alone is enough to take front out of picking.
    front.deactivate();
    assertFalse(SceneObjectRegistry.getInstance().pick(towardsMinusZ(0f, 0f)).compositeHits.containsValue(front));
    back.dispose();
    front.dispose();
  }

  @Test
  public void tapOnTargetReportsTheHitPoint() {
    final InputTargetNode target = new InputTargetNode() {};
    final Box3D box = new Box3D(new Vector3(100f, 80f, 60f), new Material(ColorAttribute.createDiffuse(Color.RED)));
    box.setNode(target);
    box.build();
    target.addRenderable(box);
    // Lifting the target by 40 puts the box's middle on the camera axis. A tap at the screen
    // centre then meets the front face at z 30, half the box's 60 depth.
    target.translate(new Vector3(0f, 40f, 0f), false);
    target.activate();
    target.enabled = true;
    final SceneObjectRegistry registry = SceneObjectRegistry.getInstance();
    registry.renderContext = new RenderContext2(camera);
    SceneObjectRegistry.refreshRenderables();
    final AtomicReference<Vector3> hit = new AtomicReference<>();
    // With true the listener is one-shot: after its first hit, touchDown returns false.
    target.setListener(hit::set, true);

    touch.set(400f, 300f, 0f);
    assertTrue(target.touchDown(400, 300, 0, 0));
    // A 50 px move between down and up is refused as a tap, while 2 px and 1 px pass below.
    assertFalse("a drag is no tap", target.touchUp(400 + 50, 300, 0, 0));
    assertTrue(target.touchDown(400, 300, 0, 0));
    assertTrue(target.touchUp(402, 301, 0, 0));
    assertNotNull(hit.get());
    assertEquals(30f, hit.get().z, 1e-2f);
    assertEquals(40f, hit.get().y, 2f);
    assertEquals(0f, hit.get().x, 2f);

    hit.set(null);
    assertFalse("one-shot listener is gone", target.touchDown(400, 300, 0, 0));
    target.dispose();
  }

  @Test
  public void boxFacesCarryTheirTangentAndBinormalInTheirOwnAttributes() {
    final Box3D box = new Box3D(new Vector3(100f, 80f, 60f), new Material(ColorAttribute.createDiffuse(Color.RED)));
    box.build();
    final Mesh mesh = box.getRenderData().model.meshes.first();
    // getVertexSize is in bytes, so dividing by 4 gives the floats of one vertex; the attribute
    // offsets are divided the same way.
    final float[] vertex = new float[mesh.getVertexSize() / 4];
    mesh.getVertices(0, vertex.length, vertex);
    final int tangent = mesh.getVertexAttribute(VertexAttributes.Usage.Tangent).offset / 4;
    final int binormal = mesh.getVertexAttribute(VertexAttributes.Usage.BiNormal).offset / 4;
    // The first face (normal -z) runs its tangent along x; its binormal, normal x tangent, is -y.
    assertTrue(new Vector3(vertex[tangent], vertex[tangent + 1], vertex[tangent + 2]).epsilonEquals(1f, 0f, 0f, 1e-5f));
    assertTrue(new Vector3(vertex[binormal], vertex[binormal + 1], vertex[binormal + 2]).epsilonEquals(0f, -1f, 0f, 1e-5f));
  }
}
