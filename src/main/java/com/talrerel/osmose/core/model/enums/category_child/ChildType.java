package com.talrerel.osmose.core.model.enums.category_child;

/**
 * Kinds of item a category holds.
 */
public enum ChildType {
  CATEGORY,
  FURNITURE,
  PREDEFINED_PROJECT,
  SERVER_CAPTURE
}
