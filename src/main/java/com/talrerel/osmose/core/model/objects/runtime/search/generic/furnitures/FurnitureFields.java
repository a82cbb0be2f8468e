package com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The furniture search fields of a catalog: those of the simple search and those of the advanced
 * search.
 */
public class FurnitureFields {
  private final List<FurnitureField> simpleFields;
  private final List<FurnitureField> advancedFields;

  public FurnitureFields(List<FurnitureField> simpleFields, List<FurnitureField> advancedFields) {
    this.simpleFields = Collections.unmodifiableList(new ArrayList<>(simpleFields));
    this.advancedFields = Collections.unmodifiableList(new ArrayList<>(advancedFields));
  }

  public List<FurnitureField> simpleFields() {
    return simpleFields;
  }

  public List<FurnitureField> advancedFields() {
    return advancedFields;
  }

  public boolean hasAdvancedSearch() {
    return !advancedFields.isEmpty();
  }
}
