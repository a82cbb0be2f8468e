package com.talrerel.osmose.visualization.gdxengine.context;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.scene.CompositeObject;
import com.talrerel.osmose.visualization.gdxengine.scene.SceneNode;
import com.talrerel.osmose.visualization.gdxengine.scene.SceneObjectRegistry;

/**
 * The 3D engine's global switches, and a running engine's input, anchors (the points the user
 * places, such as room corners) and listeners.
 */
public final class SceneEngine {
  /** Whether the scene shaders (and their extra passes) are used. */
  private static boolean shaderEnabled = true;

  /** Where the engine's touches go, tools first. */
  public final InputMultiplexer inputMultiplexer = new InputMultiplexer();
  /** The anchors the user selected. */
  public final AnchorSelector pointSelector = new AnchorSelector();
  private final Array<SceneNode> anchors = new Array<>();
  private final Array<EngineListener> listeners = new Array<>();
  /** The points of interest of the scene, and what picking one does. */
  public final PoiManager poiManager = new PoiManager();
  /** Turns the picks of points of interest into the items it queues. */
  public final PoiInputProcessor poiInput = new PoiInputProcessor();

  public SceneEngine() {
    poiInput.poiManager = poiManager;
    poiInput.renderContext = SceneObjectRegistry.getInstance().renderContext;
  }

  /** The anchors selected in the scene. */
  public static final class AnchorSelector {
    public final Array<CompositeObject> selection = new Array<>();
  }

  public void addListener(final EngineListener listener) {
    listeners.add(listener);
  }

  /** Shows an anchor (a tool or a placed point) in the scene. */
  public void addRenderable(final SceneNode anchor) {
    anchors.add(anchor);
    anchor.activate();
  }

  /** Takes the anchor out of the selection and of the scene. */
  public void notifyAnchorRemoved(final SceneNode anchor) {
    if (anchor instanceof CompositeObject) {
      pointSelector.selection.removeValue((CompositeObject) anchor, true);
    }
    anchors.removeValue(anchor, true);
    anchor.dispose();
  }

  /** Tells the listeners that the render mode changes from oldMode to newMode. */
  public void onRenderModeChanged(final EngineModeManager.EngineMode oldMode, final EngineModeManager.EngineMode newMode) {
    for (final EngineListener listener : listeners) {
      listener.onRenderModeChanging(oldMode, newMode);
    }
    for (final EngineListener listener : listeners) {
      listener.onRenderModeChanged(oldMode, newMode, null);
    }
  }

  /** Tells the listeners that the engine is ready. */
  public void onEngineReady() {
    for (final EngineListener listener : listeners) {
      listener.onEngineReady();
    }
  }

  /** Disposes the anchors still shown. */
  public void dispose() {
    for (final SceneNode anchor : anchors) {
      anchor.dispose();
    }
    anchors.clear();
    pointSelector.selection.clear();
    inputMultiplexer.clear();
    poiInput.dispose();
  }

  public static boolean isShaderEnabled() {
    return shaderEnabled;
  }
}
