package com.talrerel.osmose.core.model.enums.furniture;

/**
 * Predefined furniture search fields, beside the dynamic fields of the catalog.
 */
public enum SearchField {
  SIMPLE_SEARCH,
  NAME,
  REFERENCE,
  COLLECTION,
  PROVIDER,
  DIMENSION_X,
  DIMENSION_Y,
  DIMENSION_Z
}
