package com.talrerel.osmose.visualization.gdxengine.objects;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.scene.SceneNode;
import java.util.ArrayList;
import java.util.List;

/**
 * A point of interest of a model: where it stands, the model layers (parts) it covers, the groups
 * it belongs to, its legend, whether it configures a shade, and the node that shows it.
 */
public final class PoiDefinition {
  /** Whether picking the POI does something. */
  public enum Mode {
    ENABLED, DISABLED
  }

  public final List<String> layers = new ArrayList<>();
  public final List<String> groups = new ArrayList<>();
  public String legend;
  /** Whether the POI sits on a shade (a zone of the model that takes a colour). */
  public boolean shade;
  /** Whether the POI is shown as a shade choice rather than as a classic point. */
  public boolean shadeMode;
  public final Vector3 position = new Vector3();
  public final Quaternion rotation = new Quaternion();
  public Mode mode = Mode.ENABLED;
  /** The node showing the POI in the scene, null while it has none. */
  public SceneNode node;

  public boolean hasNode() {
    return node != null;
  }
}
