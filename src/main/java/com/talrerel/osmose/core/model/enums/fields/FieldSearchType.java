package com.talrerel.osmose.core.model.enums.fields;

/**
 * How a dynamic field is searched: by one value, or between a minimum and a maximum.
 */
public enum FieldSearchType {
  VALUE("value"),
  MINMAX("minmax");

  private final String value;

  FieldSearchType(String value) {
    this.value = value;
  }

  public String value() {
    return value;
  }

  /** @return the search type of the given value (case ignored), VALUE when blank or unknown */
  public static FieldSearchType fromValue(String value) {
    if (value != null) {
      for (FieldSearchType type : values()) {
        if (type.value.equalsIgnoreCase(value.trim())) {
          return type;
        }
      }
    }
    return VALUE;
  }
}
