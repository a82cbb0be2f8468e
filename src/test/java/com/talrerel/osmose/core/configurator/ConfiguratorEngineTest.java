package com.talrerel.osmose.core.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.core.controller.states.ProjectState;
import com.talrerel.osmose.core.controller.utils.FileDownloader;
import com.talrerel.osmose.core.controller.utils.models.Prepared3dData;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.tools.geometry.Rotation;
import com.talrerel.osmose.core.tools.geometry.Transformations;
import com.talrerel.osmose.core.tools.geometry.Translation;
import com.talrerel.osmose.stubs.gdx.HeadlessGL20;
import com.talrerel.osmose.visualization.gdxengine.context.Assets;
import com.talrerel.osmose.visualization.gdxengine.context.EngineModeManager.EngineMode;
import com.talrerel.osmose.visualization.gdxengine.launcher.Launcher3D;
import com.talrerel.osmose.visualization.gdxengine.manager.SceneContent;
import com.talrerel.osmose.visualization.gdxengine.objects.ViewFinderNode;
import com.talrerel.osmose.visualization.gdxengine.scene.CompositeObject;
import java.io.File;
import java.util.Collections;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The configurator loading a configuration's model into the engine (Launcher3D over libGDX's
 * headless backend and the GL stand-in), then a clean display emptying the scene.
 */
public class ConfiguratorEngineTest {
  private static HeadlessApplication app;
  private Launcher3D engine;

  @BeforeClass
  public static void startGdx() {
    final HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
    // The test calls engine.render() itself instead of relying on the headless application's
    // update loop.
    config.updatesPerSecond = -1;
    app = new HeadlessApplication(new ApplicationAdapter() {}, config);
    Gdx.gl = Gdx.gl20 = new HeadlessGL20();
    // A fixed 800 by 600 surface for the engine to size against.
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
    Gdx.input = new MockInput();
    // Set before any engine is created in the tests.
    Assets.headless = true;
  }

  @AfterClass
  public static void stopGdx() {
    // app stays null if startGdx failed before assigning it.
    if (app != null) {
      app.exit();
    }
  }

  @Before
  public void startEngine() {
    engine = new Launcher3D(EngineMode.RENDER_MODE_VIEWER, 1, null,
        new ViewFinderNode.ViewFinderOptions(ViewFinderNode.ViewFinderKind.FRAME), false, false);
    // create is called by hand, since the headless application's listener is an empty adapter, not
    // the engine.
    engine.create();
  }

  @After
  public void stopEngine() {
    engine.dispose();
  }

  private void frames(final int count) {
    // Each pass renders one frame; the loading steps queued by show complete over these frames.
    for (int i = 0; i < count; i++) {
      engine.render();
    }
  }

  @Test
  public void configurationModelIsShownWhereTheConfigurationStands() throws Exception {
    final File model = new File(getClass().getResource("/3d/test/stool.g3dj").toURI());
    final Configuration configuration = new Configuration();
    // The configuration stands 300 units along x, with no rotation.
    configuration.setTransformations(new Transformations(new Translation(300f, 0f, 0f), new Rotation()));
    final ConfiguratorControllerImpl configurator = new ConfiguratorControllerImpl();

    // One model load, for the structure anchor: the document entry gives the file's id, path, size
    // and folder, and the local file is passed with it.
    configurator.show(new Prepared3dData(Collections.singletonList(new Prepared3dData.ModelLoad(
        configuration, SceneContent.STRUCTURE_ANCHOR,
        new FileDownloader.Document(1L, "files/models/stool.g3dj", model.length(), "models"), model))));
    frames(3);

    final CompositeObject shown = engine.content().objectsOf(configuration.instanceId()).get(SceneContent.STRUCTURE_ANCHOR);
    // Both corners sit 300 units along x from the model's own bounds of -50 to 50 in x, 0 to 80 in
    // y and -30 to 30 in z.
    assertEquals(new Vector3(250f, 0f, -30f), shown.getVisibleBounds().min);
    assertEquals(new Vector3(350f, 80f, 30f), shown.getVisibleBounds().max);

    // A clean display of an empty project empties the scene.
    configurator.display(new ProjectState());
    // One frame lets the clean display take effect in the scene.
    frames(1);
    assertTrue(engine.content().configurations().isEmpty());
    // The model's file must also have been unloaded from the asset manager.
    assertFalse(Assets.assetManager.isLoaded(model.getAbsolutePath()));
  }
}
