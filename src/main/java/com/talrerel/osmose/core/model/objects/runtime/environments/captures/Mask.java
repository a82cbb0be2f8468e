package com.talrerel.osmose.core.model.objects.runtime.environments.captures;

import java.io.Serializable;

/**
 * The mask drawn on a capture: the parts of the photo that stay in front of the furniture,
 * encoded as the mask editor gives it. Empty when nothing was drawn.
 */
public final class Mask implements Serializable {
  private static final long serialVersionUID = 1L;

  public static final Mask EMPTY = new Mask(null);

  private final String data;

  public Mask(String data) {
    this.data = data;
  }

  /** @return the encoded mask, null when empty */
  public String data() {
    return data;
  }

  /** @return true when something was drawn */
  public boolean isValid() {
    return data != null && !data.isEmpty();
  }
}
