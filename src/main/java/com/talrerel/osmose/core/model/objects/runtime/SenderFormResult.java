package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.cart.SenderFormField;
import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/**
 * The values filled in the form before the cart or a quote is sent, by field.
 */
public class SenderFormResult implements Serializable {
  private static final long serialVersionUID = 1L;

  private final EnumMap<SenderFormField, Serializable> values = new EnumMap<>(SenderFormField.class);

  public void put(SenderFormField field, Serializable value) {
    if (value == null) {
      values.remove(field);
    } else {
      values.put(field, value);
    }
  }

  /** @return the value filled in the field, if any */
  public Optional<Object> valueOf(SenderFormField field) {
    return Optional.<Object>fromNullable(values.get(field));
  }

  public Map<SenderFormField, Serializable> values() {
    return java.util.Collections.unmodifiableMap(values);
  }
}
