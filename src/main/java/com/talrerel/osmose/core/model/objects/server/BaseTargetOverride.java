package com.talrerel.osmose.core.model.objects.server;

import java.io.Serializable;

/**
 * A name and a guidance a furniture or an accessory gives one of its targets, in place of the
 * target's own.
 */
public class BaseTargetOverride implements Serializable {
  private static final long serialVersionUID = 1L;

  public final String name;
  public final String guidance;

  public BaseTargetOverride(BaseTargetOverrideTemp data) {
    this.name = data.name;
    this.guidance = data.guidance;
  }

  public String getName() {
    return name;
  }

  public String getGuidance() {
    return guidance;
  }

  /** Values read from the database, one row at a time, to build an override. */
  public static final class BaseTargetOverrideTemp {
    public String name;
    public String guidance;
  }
}
