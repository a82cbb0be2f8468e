package com.talrerel.osmose.visualization.gdxengine.objects;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.context.PoiManager;
import com.talrerel.osmose.visualization.gdxengine.scene.SceneNode;
import com.talrerel.osmose.visualization.gdxengine.scene.CompositeObject;
import com.talrerel.osmose.visualization.gdxengine.visitors.NodeVisitor;
import com.talrerel.osmose.visualization.gdxengine.render.overlay.PoiObject;
import com.talrerel.osmose.visualization.gdxengine.text.CaptureText;

/**
 * A composite drawn on a display layer of its own (an overlay over the scene, such as points of
 * interest); the registry leaves it out of 3D ray picks.
 */
public abstract class LayeredNode extends CompositeObject {
  public enum Layer {
    SCENE, OVERLAY
  }

  private Layer displayLayer = Layer.SCENE;
  /** The node the layered node is attached to (the part it marks), null when none. */
  public SceneNode owner;
  /** The model whose POI this node shows, null when it shows none. */
  public Model model;
  /** Whether the node has the focus of the POI manager. */
  public PoiManager.FocusState focusState = PoiManager.FocusState.NO_FOCUS;
  private PoiDefinition poi;
  /** How opaque the node is drawn (it fades in and out), from 0 to 1. */
  public float alpha = 1f;
  /** Where the node is on screen, projected from its position. */
  public final Vector2 screenPosition = new Vector2();
  private RenderModel renderModel;

  /** How the node's marker is drawn: which icon it shows. */
  public static final class RenderModel {
    /** One of the PoiManager.ICON_VARIANT_ values. */
    public int variant = PoiManager.ICON_VARIANT_DEFAULT;
  }

  /** @return how the node's marker is drawn, null while the node has no marker */
  public final RenderModel getRenderModel() {
    return renderModel;
  }

  /** The node's marker, the icon at [iconPath] drawn over the scene at its screen position: what a tap picks. */
  protected final void addMarker(final RenderModel model, final String iconPath) {
    setRenderModel(model);
    final PoiObject marker = new PoiObject(screenPosition, iconPath, CaptureText.ColorMap.BLACK);
    marker.circle = new Circle();
    marker.hitCircle = new Circle();
    marker.labelPosition = screenPosition.cpy();
    marker.setOwner(this);
    addRenderable(marker);
  }

  public final void setRenderModel(final RenderModel model) {
    renderModel = model;
  }

  /** @return the point of interest this node shows, null when none */
  public final PoiDefinition getPoi() {
    return poi;
  }

  public final void setPoi(final PoiDefinition poi) {
    this.poi = poi;
  }
  /** The direction the node faces, in the world. */
  public final Vector3 direction = new Vector3(Vector3.Z);

  /** This node as an information point, or null when it is none. */
  public InfoPointNode asInfoPoint() {
    return null;
  }

  public void accept(final NodeVisitor visitor) {
    visitor.visit(this);
  }

  public final void setDisplayLayer(final Layer layer) {
    displayLayer = layer;
  }

  public final Layer getDisplayLayer() {
    return displayLayer;
  }
}
