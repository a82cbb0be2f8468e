package com.talrerel.osmose.core.model.enums.fields;

/**
 * Kinds of object dynamic fields attach to; the db value is the one stored in the link table.
 */
public enum FieldableType {
  FURNITURE("Furniture"),
  ACCESSORY("Accessory"),
  SHADE("Shade"),
  CATEGORY("Category");

  public final String dbValue;

  FieldableType(String dbValue) {
    this.dbValue = dbValue;
  }

  public String dbValue() {
    return dbValue;
  }
}
