package com.talrerel.osmose.visualization.gdxengine.tools;

import com.talrerel.osmose.visualization.gdxengine.launcher.Launcher3D;
import com.talrerel.osmose.visualization.gdxengine.objects.ModelPart;
import com.talrerel.osmose.visualization.gdxengine.objects.PoiDefinition;

/** The menu of accessories that can be added at a POI of a model part. */
public final class AccessoryMenu {
  /** The icons of the menu's actions, plain and selected, in the engine's assets. */
  public static final String REPLACE = Launcher3D.assetsFolder + "icons/accessory_replace.png";
  public static final String REPLACE_SELECTED = Launcher3D.assetsFolder + "icons/accessory_replace_selected.png";
  public static final String DELETE = Launcher3D.assetsFolder + "icons/accessory_delete.png";
  public static final String DELETE_SELECTED = Launcher3D.assetsFolder + "icons/accessory_delete_selected.png";
  public static final String COLOR = Launcher3D.assetsFolder + "icons/accessory_color.png";
  public static final String COLOR_SELECTED = Launcher3D.assetsFolder + "icons/accessory_color_selected.png";
  public static final String ROTATE = Launcher3D.assetsFolder + "icons/accessory_rotate.png";
  public static final String ROTATE_SELECTED = Launcher3D.assetsFolder + "icons/accessory_rotate_selected.png";
  /** Where the menu is placed on screen. */
  public enum Placement {
    /** Next to the picked point. */
    FREE
  }

  private PoiDefinition poi;
  private ModelPart part;
  private Placement placement = Placement.FREE;

  /** Opens the menu on the POI of the part. */
  public void open(final PoiDefinition poi, final ModelPart part, final Placement placement) {
    this.poi = poi;
    this.part = part;
    this.placement = placement;
  }

  /** @return true when the menu was open */
  public boolean close() {
    final boolean wasOpen = isOpen();
    poi = null;
    part = null;
    return wasOpen;
  }

  public boolean isOpen() {
    return poi != null;
  }

  public PoiDefinition poi() {
    return poi;
  }

  public ModelPart part() {
    return part;
  }

  public Placement placement() {
    return placement;
  }
}
