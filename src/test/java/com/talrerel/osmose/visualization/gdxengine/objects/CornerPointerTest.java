package com.talrerel.osmose.visualization.gdxengine.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.stubs.gdx.HeadlessGL20;
import com.talrerel.osmose.visualization.gdxengine.context.Assets;
import com.talrerel.osmose.visualization.gdxengine.context.CornerPointerController;
import com.talrerel.osmose.visualization.gdxengine.context.EngineModeManager.EngineMode;
import com.talrerel.osmose.visualization.gdxengine.context.RenderContext2;
import com.talrerel.osmose.visualization.gdxengine.context.SceneEngine;
import com.talrerel.osmose.visualization.gdxengine.render.SceneRenderer;
import com.talrerel.osmose.visualization.gdxengine.render.model.LineRenderable;
import com.talrerel.osmose.visualization.gdxengine.render.renderable.RenderObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Corner pointers: in the corner pointer mode the engine's touches go to the drawing tool; taps on
 * the floor place the corners, a tap back on the first corner closes the outline (the pointer then
 * moves up the first corner's vertical), the next tap gives the walls' height and ends the drawing;
 * leaving the mode takes the tool away.
 */
public class CornerPointerTest {
  private static HeadlessApplication app;

  @BeforeClass
  public static void startEngine() {
    final HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
    config.updatesPerSecond = -1;
    app = new HeadlessApplication(new ApplicationAdapter() {}, config);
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
    Assets.headless = true;
  }

  @AfterClass
  public static void stopEngine() {
    if (app != null) {
      app.exit();
    }
  }

  private static void tap(final SceneEngine engine, final int x, final int y) {
    engine.inputMultiplexer.touchDown(x, y, 0, 0);
    engine.inputMultiplexer.touchUp(x, y, 0, 0);
  }

  /** An engine seen from above and in front, with the corner pointer's controller listening. */
  private static SceneEngine cornerPointerEngine() {
    final PerspectiveCamera camera = new PerspectiveCamera(60f, 800f, 600f);
    camera.position.set(0f, 400f, 600f);
    camera.lookAt(0f, 0f, 0f);
    camera.near = 1f;
    camera.far = 5000f;
    camera.update();
    SceneRenderer.getInstance().camera3D = camera;
    final SceneEngine engine = new SceneEngine();
    engine.addListener(new CornerPointerController(engine, new RenderContext2(camera), false));
    return engine;
  }

  @Test
  public void cornersCloseTheOutlineThenTheHeightEndsTheDrawing() {
    final SceneEngine engine = cornerPointerEngine();
    assertEquals(0, engine.inputMultiplexer.size());

    engine.onRenderModeChanged(EngineMode.RENDER_MODE_VIEWER, EngineMode.RENDER_MODE_CORNER_POINTER);
    assertEquals(1, engine.inputMultiplexer.size());
    final InputProcessor processor = engine.inputMultiplexer.getProcessors().first();
    assertTrue(processor instanceof PointerNode);
    final PointerNode pointer = (PointerNode) processor;

    tap(engine, 300, 400);
    tap(engine, 500, 400);
    tap(engine, 500, 500);
    assertTrue(pointer.segment.direction.isZero());
    tap(engine, 300, 500);
    // Back on the first corner: the outline closes, the pointer follows the corner's vertical.
    tap(engine, 300, 400);
    assertEquals(Vector3.Y, pointer.segment.direction);
    assertTrue(pointer.enabled);
    // Higher on the screen: the walls' height, and the end of the drawing.
    tap(engine, 300, 200);
    assertTrue(pointer.getHitPoint().y > 0f);
    assertFalse(pointer.enabled);

    engine.onRenderModeChanged(EngineMode.RENDER_MODE_CORNER_POINTER, EngineMode.RENDER_MODE_VIEWER);
    assertEquals(0, engine.inputMultiplexer.size());
  }

  /** The line strips drawn in the scene. */
  private static int linesDrawn() {
    int count = 0;
    for (final RenderObject object : SceneRenderer.getInstance().objects) {
      if (object instanceof LineRenderable) {
        count++;
      }
    }
    return count;
  }

  @Test
  public void theOutlineAndItsPreviewLeaveTheSceneWithTheTool() {
    final SceneEngine engine = cornerPointerEngine();
    final int before = linesDrawn();

    engine.onRenderModeChanged(EngineMode.RENDER_MODE_VIEWER, EngineMode.RENDER_MODE_CORNER_POINTER);
    tap(engine, 300, 400);
    engine.inputMultiplexer.mouseMoved(500, 400);
    tap(engine, 500, 400);
    engine.inputMultiplexer.mouseMoved(500, 500);
    engine.inputMultiplexer.mouseMoved(400, 500);
    // One outline and one preview edge are drawn, the replaced ones are gone.
    assertEquals(before + 2, linesDrawn());

    engine.onRenderModeChanged(EngineMode.RENDER_MODE_CORNER_POINTER, EngineMode.RENDER_MODE_VIEWER);
    assertEquals(before, linesDrawn());
  }
}
