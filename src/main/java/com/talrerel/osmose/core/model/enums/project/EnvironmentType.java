package com.talrerel.osmose.core.model.enums.project;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;

/**
 * What surrounds the configurations of a project: nothing, a 3D room, a server capture (a photo
 * the furniture is placed on) or a capture taken by the user. The db value is how projects store
 * it, in the database and in exported json.
 */
public enum EnvironmentType {
  NONE("none", null),
  ROOM_3D("room_3d", null),
  SERVER_CAPTURE("server_capture", Mode3d.FREEZE_PRECOMPUTED),
  USER_CAPTURE("user_capture", Mode3d.FREEZE);

  private final String dbValue;
  private final Mode3d required3dMode;

  EnvironmentType(String dbValue, Mode3d required3dMode) {
    this.dbValue = dbValue;
    this.required3dMode = required3dMode;
  }

  public String dbValue() {
    return dbValue;
  }

  /** @return the 3D mode this environment imposes, if any */
  public Optional<Mode3d> required3dMode() {
    return Optional.fromNullable(required3dMode);
  }

  /** @return the type of the given db value, NONE when null, blank or unknown */
  public static EnvironmentType fromDbValue(String value) {
    if (value != null) {
      for (EnvironmentType type : values()) {
        if (type.dbValue.equalsIgnoreCase(value.trim())) {
          return type;
        }
      }
    }
    return NONE;
  }

  public static EnvironmentType fromValue(String value) {
    return fromDbValue(value);
  }
}
