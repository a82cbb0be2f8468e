package com.talrerel.osmose.core.model.enums.enums_3d;

/**
 * Kind of 3D model a part loads.
 */
public enum ModelType {
  furniture,
  accessory,
  shade
}
