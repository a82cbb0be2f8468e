package com.talrerel.osmose.visualization.gdxengine.rendering.quality;

/** A three-step setting of the 3D view (stored by ordinal, so the order is fixed). */
public enum RenderQuality {
  LOW, MEDIUM, HIGH
}
