package com.talrerel.osmose.visualization.gdxengine.objects;

import com.talrerel.osmose.visualization.gdxengine.context.PoiManager;
import com.talrerel.osmose.visualization.gdxengine.render.overlay.PoiObject;
import com.talrerel.osmose.visualization.gdxengine.scene.CompositeObject;

/**
 * A point of configuration on a configuration's model: its marker is drawn over the scene at the
 * node's screen position, and a pick there hands the point (its POI, whose legend is the anchor it
 * configures) to the POI input.
 */
public final class ConfigPointNode extends LayeredNode {

  public ConfigPointNode(final PoiDefinition poi, final CompositeObject model) {
    super();
    setPoi(poi);
    poi.node = this;
    owner = model;
    setName("ConfigPoint_" + poi.legend);
    setDisplayLayer(Layer.OVERLAY);
    final RenderModel renderModel = new RenderModel();
    renderModel.variant = PoiManager.ICON_VARIANT_CONFIG;
    addMarker(renderModel, PoiObject.CONFIG_ICON_PATH);
  }
}
