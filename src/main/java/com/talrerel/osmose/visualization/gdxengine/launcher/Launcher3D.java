package com.talrerel.osmose.visualization.gdxengine.launcher;

import com.talrerel.osmose.visualization.gdxengine.context.CornerPointerController;

import com.talrerel.osmose.visualization.gdxengine.context.SceneEngine;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.LongArray;
import com.talrerel.core.gdx.assets.models.ModelAsset;
import com.talrerel.osmose.callbacks.ARInterface;
import com.talrerel.osmose.visualization.gdxengine.commands.CommandService;
import com.talrerel.osmose.visualization.gdxengine.context.Assets;
import com.talrerel.osmose.visualization.gdxengine.context.EngineModeManager.EngineMode;
import com.talrerel.osmose.visualization.gdxengine.drawingeditor.DrawingEditors;
import com.talrerel.osmose.visualization.gdxengine.context.RenderContext2;
import com.talrerel.osmose.visualization.gdxengine.manager.SceneContent;
import com.talrerel.osmose.visualization.gdxengine.objects.LabeledModelNode;
import com.talrerel.osmose.visualization.gdxengine.objects.ViewFinderNode;
import com.talrerel.osmose.visualization.gdxengine.overlays.Watermark;
import com.talrerel.osmose.visualization.gdxengine.render.SceneRenderer;
import com.talrerel.osmose.visualization.gdxengine.scene.CompositeObject;
import com.talrerel.osmose.visualization.gdxengine.scene.SceneObjectRegistry;
import com.talrerel.osmose.visualization.gdxengine.tools.ScreenShotHandler;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.talrerel.osmose.visualization.gdxengine.context.PoiInputProcessor;
import com.talrerel.osmose.visualization.gdxengine.context.PoiManager;
import com.talrerel.osmose.visualization.gdxengine.manager.POISelector;
import com.talrerel.osmose.visualization.gdxengine.objects.ConfigPointNode;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.talrerel.core.data.info.PointInfo;
import com.talrerel.osmose.visualization.gdxengine.objects.InfoPointNode;
import com.talrerel.osmose.visualization.gdxengine.objects.LayeredNode;
import com.talrerel.osmose.visualization.gdxengine.objects.PoiDefinition;
import java.util.Iterator;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The 3D engine as a libGDX application: it sets up the camera, the renderer and the input, runs
 * the configurator's commands (CommandService) at the start of each frame, finishes the model
 * loads they started, then draws the scene, the overlays and the watermark.
 */
public class Launcher3D implements ApplicationListener {
  /** Where the engine's own images (POI icons, ...) are read, under the app's assets. */
  public static final String assetsFolder = "3d/";

  /** The screen density classes that size the engine's texts. */
  public enum ScreenSize {
    MEDIUM, HIGH, RETINA, RETINA_HP_MAX, RETINA_PRO, TABLET
  }

  /**
   * The engine options given at start: 0x1 draws the 3D background (off in camera modes), 0x20
   * allows endless rotation, 0x40 keeps a tap on a POI from reaching the objects under it.
   */
  public static int flags;
  public static ScreenSize screenSize = ScreenSize.HIGH;
  /** The starting camera's distance to the product, as a factor of the one that frames it (the settings' initial zoom, set by the 3D screen). */
  public static float initialZoom = 1f;

  private EngineMode mode;
  private final Watermark watermark;
  private final ViewFinderNode.ViewFinderOptions viewFinderOptions;
  private final boolean multiFurniture;
  private final boolean smartphone;
  private final SceneContent content = new SceneContent();
  private final List<PendingLoad> loads = new ArrayList<>();
  private final LongArray selection = new LongArray();
  /** The anchors of each configuration's points of configuration, placed on its model once it is in the scene. */
  private final Map<Long, List<String>> configPoints = new HashMap<>();
  private Function0<Unit> onLoaded;
  private ARInterface arInterface;
  private PerspectiveCamera camera;
  private OrthographicCamera camera2D;
  private SpriteBatch overlayBatch;
  private Pixmap mask;
  private float luminosity;
  private float contrast = 1f;
  private float saturation = 1f;
  private boolean created;

  public Launcher3D(final EngineMode mode, final int flags, final Watermark.WatermarkConfig watermarkConfig,
      final ViewFinderNode.ViewFinderOptions viewFinderOptions, final boolean multiFurniture, final boolean smartphone) {
    this.mode = mode;
    Launcher3D.flags = flags;
    this.watermark = watermarkConfig == null ? null : new Watermark(watermarkConfig);
    this.viewFinderOptions = viewFinderOptions;
    this.multiFurniture = multiFurniture;
    this.smartphone = smartphone;
  }

  /** Told each time the models asked for are all in the scene. */
  public void setOnLoadedListener(final Function0<Unit> onLoaded) {
    this.onLoaded = onLoaded;
  }

  /** The camera engine whose frames are the background of the AR modes. */
  public void setArInterface(final ARInterface arInterface) {
    this.arInterface = arInterface;
  }

  /** The running engine's input, anchors and listeners; null before create and after dispose. */
  private SceneEngine engine;
  private DrawingEditors drawingEditors;

  @Override
  public void create() {
    final int width = Math.max(1, Gdx.graphics.getWidth());
    final int height = Math.max(1, Gdx.graphics.getHeight());
    camera = new PerspectiveCamera(smartphone ? 60f : 45f, width, height);
    camera.near = 1f;
    camera.far = 10000f;
    camera.update();
    camera2D = new OrthographicCamera(width, height);
    camera2D.setToOrtho(false, width, height);
    final SceneRenderer renderer = SceneRenderer.getInstance();
    renderer.camera3D = camera;
    renderer.camera2D = camera2D;
    renderer.setRenderMode(mode);
    SceneObjectRegistry.getInstance().renderContext = new RenderContext2(camera);
    if (!Assets.headless) {
      overlayBatch = new SpriteBatch();
      if (watermark != null) {
        watermark.create();
      }
    }
    engine = new SceneEngine();
    engine.inputMultiplexer.addProcessor(new TapHandler());
    engine.addListener(new CornerPointerController(engine, SceneObjectRegistry.getInstance().renderContext,
        mode == EngineMode.RENDER_MODE_CORNER_POINTER));
    drawingEditors = new DrawingEditors(engine);
    engine.addListener(drawingEditors);
    drawingEditors.onRenderModeChanged(mode, mode, null);
    Gdx.input.setInputProcessor(engine.inputMultiplexer);
    created = true;
    CommandService.attach(this);
    engine.onEngineReady();
  }

  @Override
  public void resize(final int width, final int height) {
    if (camera == null) {
      return;
    }
    camera.viewportWidth = width;
    camera.viewportHeight = height;
    camera.update();
    camera2D.setToOrtho(false, width, height);
  }

  @Override
  public void render() {
    CommandService.runPending(this);
    finishLoads();
    projectConfigPoints();
    SceneRenderer.getInstance().updateObjects();
    draw(true);
  }

  /**
   * Draws the frame and reads it back before it is shown; the pixmap goes to the screenshot stream
   * (nothing is drawn when headless).
   */
  public void takeScreenshot(final ScreenShotHandler.ScreenshotMode mode) {
    draw(mode == ScreenShotHandler.ScreenshotMode.SCENE_WITH_OVERLAYS);
    CommandService.Events.screenshotTaken(Pixmap.createFromFrameBuffer(0, 0,
        Math.max(1, Gdx.graphics.getWidth()), Math.max(1, Gdx.graphics.getHeight())));
  }

  /** Draws the scene, and the watermark over it with the overlays. */
  private void draw(final boolean overlays) {
    if (Assets.headless) {
      return;
    }
    Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    final boolean background = (flags & 0x1) != 0;
    Gdx.gl.glClearColor(1f, 1f, 1f, background ? 1f : 0f);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
    for (final int pass : SceneRenderer.RenderPass.getPasses()) {
      SceneRenderer.renderPass(pass, true);
    }
    if (overlays && watermark != null) {
      overlayBatch.setProjectionMatrix(camera2D.combined);
      overlayBatch.begin();
      watermark.draw(overlayBatch);
      overlayBatch.end();
    }
  }

  @Override
  public void pause() {
  }

  @Override
  public void resume() {
  }

  @Override
  public void dispose() {
    CommandService.detach(this);
    created = false;
    if (engine != null) {
      engine.dispose();
      engine = null;
    }
    content.clear();
    loads.clear();
    if (watermark != null) {
      watermark.dispose();
    }
    if (overlayBatch != null) {
      overlayBatch.dispose();
      overlayBatch = null;
    }
  }

  /** @return what the scene shows, by configuration */
  public SceneContent content() {
    return content;
  }

  public EngineMode mode() {
    return mode;
  }

  /** The photo's drawing editors (mask, lines) of the running engine. */
  public DrawingEditors drawingEditors() {
    return drawingEditors;
  }

  public PerspectiveCamera camera() {
    return camera;
  }

  /** The running engine's points of interest: which one has the focus. */
  public PoiManager poiManager() {
    return engine.poiManager;
  }

  /** Switches the renderer (and its editors) to the mode. */
  public void switchTo(final EngineMode newMode) {
    final EngineMode oldMode = mode;
    mode = newMode;
    final SceneRenderer renderer = SceneRenderer.getInstance();
    renderer.onRenderModeChanged(oldMode, newMode);
    renderer.onEditorChanged(oldMode, newMode, null);
    if (engine != null) {
      engine.onRenderModeChanged(oldMode, newMode);
    }
    flags = newMode == EngineMode.RENDER_MODE_AR || newMode == EngineMode.RENDER_MODE_FREEZE ? flags & ~0x1 : flags | 0x1;
  }

  /** The mask drawn over the capture background (null for none). */
  public void setMask(final Pixmap mask) {
    this.mask = mask;
  }

  public void setColorSettings(final float luminosity, final float contrast, final float saturation) {
    this.luminosity = luminosity;
    this.contrast = contrast;
    this.saturation = saturation;
  }

  /** Starts loading the model file; it enters the scene in a later frame, once loaded. */
  public void load(final String modelPath, final String anchor, final long configurationInstanceId, final Matrix4 transform,
      final CommandService.ModeSwitchDoneListener onDone, final CommandService.CommandFailureListener onFailure) {
    if (!Assets.assetManager.isLoaded(modelPath, ModelAsset.class)) {
      Assets.assetManager.load(modelPath, ModelAsset.class);
    }
    loads.add(new PendingLoad(modelPath, anchor, configurationInstanceId, transform, onDone, onFailure));
  }

  private void finishLoads() {
    if (loads.isEmpty()) {
      return;
    }
    try {
      Assets.assetManager.update();
    } catch (final RuntimeException e) {
      final List<PendingLoad> failed = new ArrayList<>(loads);
      loads.clear();
      for (final PendingLoad load : failed) {
        if (!Assets.assetManager.isLoaded(load.modelPath, ModelAsset.class)) {
          load.onFailure.onFailed(e);
        } else {
          loads.add(load);
        }
      }
    }
    final Iterator<PendingLoad> iterator = loads.iterator();
    while (iterator.hasNext()) {
      final PendingLoad load = iterator.next();
      if (!Assets.assetManager.isLoaded(load.modelPath, ModelAsset.class)) {
        continue;
      }
      iterator.remove();
      try {
        final LabeledModelNode node = new LabeledModelNode(null, new File(load.modelPath).getName(), load.modelPath);
        if (load.transform != null) {
          node.translate(load.transform.getTranslation(new Vector3()), false);
          node.applyRotation(load.transform.getRotation(new Quaternion()), false);
        }
        content.put(load.configurationInstanceId, load.anchor, node);
        if (SceneContent.STRUCTURE_ANCHOR.equals(load.anchor)) {
          if (content.configurations().size() == 1) {
            frame(node);
          }
          placeConfigPoints(load.configurationInstanceId);
          placeInfoPoints(node, load.modelPath);
        }
        load.onDone.onDone();
      } catch (final Exception e) {
        load.onFailure.onFailed(e);
      }
    }
    if (loads.isEmpty() && onLoaded != null) {
      onLoaded.invoke();
    }
  }

  /**
   * The camera looks at the product from the front and a little above (its bounds' sphere just
   * fits the view at zoom 1), at initialZoom times that distance.
   */
  private void frame(final CompositeObject model) {
    final BoundingBox bounds = model.getVisibleBounds();
    final double halfAngle = Math.atan(Math.tan(Math.toRadians(camera.fieldOfView / 2))
        * Math.min(1f, camera.viewportWidth / camera.viewportHeight));
    final float distance = initialZoom * bounds.getDimensions(new Vector3()).len() / 2 / (float) Math.sin(halfAngle);
    final Vector3 center = bounds.getCenter(new Vector3());
    camera.position.set(0f, 1f, 6f).nor().scl(distance).add(center);
    camera.lookAt(center);
    camera.update();
  }

  /** Places the points of configuration (their anchors) on the configuration's model, now or once it is in the scene. */
  public void showConfigPoints(final long configurationInstanceId, final List<String> anchors) {
    configPoints.put(configurationInstanceId, anchors);
    placeConfigPoints(configurationInstanceId);
  }

  /**
   * The points go across the front of the model's bounds, at mid height, in the order of their
   * anchors (at the model's place while its bounds are unknown).
   */
  private void placeConfigPoints(final long configurationInstanceId) {
    final CompositeObject model = content.objectsOf(configurationInstanceId).get(SceneContent.STRUCTURE_ANCHOR);
    final List<String> anchors = configPoints.get(configurationInstanceId);
    if (model == null || anchors == null || model.hasPois()) {
      return;
    }
    final BoundingBox bounds = model.getVisibleBounds();
    for (int i = 0; i < anchors.size(); i++) {
      final PoiDefinition poi = new PoiDefinition();
      poi.legend = anchors.get(i);
      if (bounds == null || !bounds.isValid()) {
        poi.position.set(model.getTranslation());
      } else {
        poi.position.set(bounds.min.x + bounds.getWidth() * (i + 1) / (anchors.size() + 1), bounds.getCenterY(), bounds.max.z);
      }
      final ConfigPointNode node = new ConfigPointNode(poi, model);
      node.translate(poi.position, false);
      model.addPoi(node);
    }
  }

  /** The model's points of information: each of its nodes named "InfoPoint_<POI id>", at that node's centre. */
  private void placeInfoPoints(final LabeledModelNode model, final String modelPath) {
    for (final Node part : Assets.assetManager.get(modelPath, ModelAsset.class).nodes) {
      if (part.id.startsWith("InfoPoint_")) {
        final InfoPointNode point = new InfoPointNode(new PointInfo(part.id.substring("InfoPoint_".length())), model);
        point.translate(part.calculateBoundingBox(new BoundingBox()).getCenter(new Vector3()).mul(model.getTransform()), false);
        model.addPoi(point);
      }
    }
  }

  /** Each point's marker follows the camera: its screen position (origin at the top left, as the touches'). */
  private void projectConfigPoints() {
    for (final long configuration : content.configurations()) {
      for (final CompositeObject object : content.objectsOf(configuration).values()) {
        for (final LayeredNode poi : object.getPois()) {
          final Vector3 onScreen = camera.project(poi.position.cpy());
          poi.screenPosition.set(onScreen.x, Gdx.graphics.getHeight() - onScreen.y);
        }
      }
    }
  }

  private static final class PendingLoad {
    final String modelPath;
    final String anchor;
    final long configurationInstanceId;
    final Matrix4 transform;
    final CommandService.ModeSwitchDoneListener onDone;
    final CommandService.CommandFailureListener onFailure;

    PendingLoad(final String modelPath, final String anchor, final long configurationInstanceId, final Matrix4 transform,
        final CommandService.ModeSwitchDoneListener onDone, final CommandService.CommandFailureListener onFailure) {
      this.modelPath = modelPath;
      this.anchor = anchor;
      this.configurationInstanceId = configurationInstanceId;
      this.transform = transform;
      this.onDone = onDone;
      this.onFailure = onFailure;
    }
  }

  /**
   * A tap selects the nearest configuration under it (its instance id on the selection stream); a
   * tap on nothing empties the selection and is told as an empty click.
   */
  private final class TapHandler extends InputAdapter {
    @Override
    public boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
      if (!created) {
        return false;
      }
      // A point of interest under the tap goes first: a point of configuration is told by its anchor.
      if (engine.poiInput.enabled && engine.poiInput.handle(SceneObjectRegistry.getInstance().pickAt(new Vector2(screenX, screenY)))) {
        for (final PoiInputProcessor.PoiItem item : engine.poiInput.poiQueue.drain()) {
          CommandService.Events.configPointSelected(new POISelector.ConfigPointData(item.rootId, item.legend));
        }
        // A point of information is told by its POI's id.
        for (final PoiInputProcessor.PoiLabel label : engine.poiInput.labelQueue.drain()) {
          CommandService.Events.infoPointSelected(new POISelector.InfoPointData(label.rootId, Long.parseLong(label.text)));
        }
        return true;
      }
      final SceneObjectRegistry.PickResult hits = SceneObjectRegistry.getInstance().pick(camera.getPickRay(screenX, screenY));
      long selected = -1L;
      for (final CompositeObject hit : hits.compositeHits.values()) {
        selected = content.configurationOf(hit);
        if (selected >= 0L) {
          break;
        }
      }
      selection.clear();
      if (selected >= 0L) {
        selection.add(selected);
        CommandService.Events.selectionChanged(new LongArray(selection));
      } else {
        CommandService.Events.selectionChanged(new LongArray());
        CommandService.Events.emptyClick(true);
      }
      return true;
    }
  }
}
