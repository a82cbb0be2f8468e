package com.talrerel.osmose.core.model.enums.furniture;

/**
 * Kinds of parametric furniture: the classic Optimum sizes its doors itself, the Optissime one
 * also takes a fixed door width. The server value is how configurations store the type.
 */
public enum ParametricType {
  OPTIMUM_CLASSIC("optimum_classic"),
  OPTIMUM_OPTISSIME("optimum_optissime");

  private final String serverValue;

  ParametricType(String serverValue) {
    this.serverValue = serverValue;
  }

  public String serverValue() {
    return serverValue;
  }

  /** @return the type of the given server value (case ignored), null when unknown */
  public static ParametricType safeFromValue(String value) {
    if (value != null) {
      for (ParametricType type : values()) {
        if (type.serverValue.equalsIgnoreCase(value.trim())) {
          return type;
        }
      }
    }
    return null;
  }

  /** @return the type of the given server value; throws for an unknown value */
  public static ParametricType fromValue(String value) {
    ParametricType type = safeFromValue(value);
    if (type == null) {
      throw new IllegalArgumentException("Unknown parametric type : " + value);
    }
    return type;
  }
}
