package com.talrerel.osmose.core.model.enums.furniture;

/**
 * Predefined furniture search fields, beside the dynamic fields of the catalog.
 */
public enum SearchField {
  SIMPLE_SEARCH
}
