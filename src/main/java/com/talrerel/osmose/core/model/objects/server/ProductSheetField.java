package com.talrerel.osmose.core.model.objects.server;

import java.io.Serializable;

/**
 * A field of the furniture datasheets (a dimension, a material...) that furniture can be searched
 * by; it has a name for the simple search and one for the advanced search.
 */
public class ProductSheetField implements Serializable {
  private static final long serialVersionUID = 1L;

  private final long id;
  private final String name;
  private final String simpleSearchName;
  private final String advancedSearchName;

  public ProductSheetField(long id, String name, String simpleSearchName, String advancedSearchName) {
    this.id = id;
    this.name = name;
    this.simpleSearchName = simpleSearchName;
    this.advancedSearchName = advancedSearchName;
  }

  public long id() {
    return id;
  }

  public String name() {
    return name;
  }

  /** @return the name shown in the simple search (or the advanced one), the field name when blank */
  public String searchName(boolean simple) {
    String searchName = simple ? simpleSearchName : advancedSearchName;
    return searchName == null || searchName.isEmpty() ? name : searchName;
  }
}
