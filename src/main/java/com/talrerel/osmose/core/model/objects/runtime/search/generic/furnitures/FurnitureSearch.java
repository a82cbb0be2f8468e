package com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A furniture search: the fields and the values typed in them.
 */
public class FurnitureSearch implements Serializable {
  private static final long serialVersionUID = 1L;

  private final List<FurnitureField> fields = new ArrayList<>();

  public FurnitureSearch() {}

  public FurnitureSearch(List<FurnitureField> fields) {
    this.fields.addAll(fields);
  }

  public List<FurnitureField> fields() {
    return Collections.unmodifiableList(fields);
  }

  public void setFields(List<FurnitureField> newFields) {
    fields.clear();
    fields.addAll(newFields);
  }

  /** @return true when a value is given in one of the fields */
  public boolean isActivated() {
    for (FurnitureField field : fields) {
      if (field.isActivated()) {
        return true;
      }
    }
    return false;
  }

  /** Clears the values of every field. */
  public void reset() {
    for (FurnitureField field : fields) {
      field.reset();
    }
  }

  /** @return the datasheet fields with a value */
  public List<FurnitureField> activatedFields() {
    List<FurnitureField> result = new ArrayList<>();
    for (FurnitureField field : fields) {
      if (field.isActivated() && !field.predefined.isPresent()) {
        result.add(field);
      }
    }
    return result;
  }

  /** @return the predefined fields with a value */
  public List<FurnitureField> activatedPredefinedFields() {
    List<FurnitureField> result = new ArrayList<>();
    for (FurnitureField field : fields) {
      if (field.isActivated() && field.predefined.isPresent()) {
        result.add(field);
      }
    }
    return result;
  }
}
