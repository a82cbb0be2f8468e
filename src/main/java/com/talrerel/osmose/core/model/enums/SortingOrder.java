package com.talrerel.osmose.core.model.enums;

/**
 * Order in which a catalog sorts items (categories, furnitures, shades, captures, predefined
 * projects); the server sends the value string.
 */
public enum SortingOrder {
  POSITION("position"),
  NAME("name"),
  REFERENCE("reference");

  private final String value;

  SortingOrder(String value) {
    this.value = value;
  }

  public String value() {
    return value;
  }

  /** @return the order of the given value (case ignored), POSITION when blank or unknown */
  public static SortingOrder fromValue(String value) {
    if (value != null) {
      for (SortingOrder order : values()) {
        if (order.value.equalsIgnoreCase(value.trim())) {
          return order;
        }
      }
    }
    return POSITION;
  }
}
