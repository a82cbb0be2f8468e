package com.talrerel.osmose.visualization.gdxengine.tools;

import com.talrerel.osmose.visualization.gdxengine.objects.ModelPart;
import com.talrerel.osmose.visualization.gdxengine.objects.PoiDefinition;

/** The menu of accessories that can be added at a POI of a model part. */
public final class AccessoryMenu {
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
