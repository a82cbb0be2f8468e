package com.talrerel.osmose.core.model.objects.runtime.search.generic;

import com.google.common.base.Optional;
import java.io.Serializable;

/**
 * A search field and the values typed in it: one value, or a minimum (main value) and a maximum
 * (secondary value). A field is activated when one of its values is given.
 */
public abstract class Field implements Serializable {
  private static final long serialVersionUID = 1L;

  public Optional<String> textMainValue = Optional.absent();
  public Optional<String> textSecondaryValue = Optional.absent();

  /** @return true when a value is given (not blank) */
  public boolean isActivated() {
    return isGiven(textMainValue) || isGiven(textSecondaryValue);
  }

  /** Clears the values. */
  public void reset() {
    textMainValue = Optional.absent();
    textSecondaryValue = Optional.absent();
  }

  private static boolean isGiven(Optional<String> value) {
    return value.isPresent() && !value.get().trim().isEmpty();
  }
}
