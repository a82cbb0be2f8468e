package com.talrerel.osmose.visualization.gdxengine.context;

import com.talrerel.osmose.visualization.gdxengine.objects.LayeredNode;
import com.talrerel.osmose.visualization.gdxengine.objects.ModelPart;
import com.talrerel.osmose.visualization.gdxengine.objects.PoiDefinition;
import com.talrerel.osmose.visualization.gdxengine.tools.AccessoryMenu;

/**
 * The points of interest of the scene: what picking one does ({@link #mode}), which one has the
 * focus, and the accessory menu opened on a POI.
 */
public final class PoiManager {
  /** What picking a POI does. */
  public enum Mode {
    /** POIs are not picked. */
    NONE,
    /** A picked POI gets the focus and is shown. */
    FULL_POI,
    /** A picked POI is shown to add to it, and picking a part opens its accessory menu. */
    ADD_POI_AND_ACCESSORY_MENU
  }

  /** Whether a POI node has the focus. */
  public enum FocusState {
    NO_FOCUS, POI_FOCUS
  }

  /** The icon a POI marker shows: the POI's own, a configuration point's, a colour choice's. */
  public static final int ICON_VARIANT_DEFAULT = 0;
  public static final int ICON_VARIANT_CONFIG = 1;
  public static final int ICON_VARIANT_COLOR = 2;

  public Mode mode = Mode.FULL_POI;
  public final AccessoryMenu accessoryMenu = new AccessoryMenu();
  private LayeredNode focused;

  /** @return the POI node that has the focus, null when none has */
  public LayeredNode focused() {
    return focused;
  }

  /**
   * Gives the focus to the POI node (none with null), taking it from the one that had it.
   *
   * @param byUser whether the user picked it (rather than the scene changing)
   * @return true when a node is focused or the focus was taken from one
   */
  public boolean select(final LayeredNode node, final boolean byUser) {
    final LayeredNode previous = focused;
    if (previous != null && previous != node) {
      previous.focusState = FocusState.NO_FOCUS;
    }
    focused = node;
    if (node != null) {
      node.focusState = FocusState.POI_FOCUS;
      return true;
    }
    return previous != null;
  }

  /**
   * Opens the accessory menu on the POI of the part, or closes it with {@code close}.
   *
   * @return true when the menu opened, or was open and closed
   */
  public boolean openMenu(final PoiDefinition poi, final ModelPart part,
      final AccessoryMenu.Placement placement, final boolean close) {
    if (close || poi == null) {
      return accessoryMenu.close();
    }
    accessoryMenu.open(poi, part, placement);
    return true;
  }
}
