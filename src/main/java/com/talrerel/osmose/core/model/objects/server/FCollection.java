/*
 * Represents a furniture collection whose identity is its id alone, so two instances with the same
 * id but different names are equal.
 */
package com.talrerel.osmose.core.model.objects.server;

import java.io.Serializable;

/**
 * A furniture collection (a range of furniture sold together).
 */
public class FCollection implements Serializable {
  private static final long serialVersionUID = 1L;

  private final long id;
  private final String name;
  private final String technicalInformation;

  /**
   * With no technical text, technicalInformation() returns absent.
   */
  public FCollection(long id, String name) {
    this(id, name, null);
  }

  public FCollection(long id, String name, String technicalInformation) {
    this.id = id;
    this.name = name;
    this.technicalInformation = technicalInformation;
  }

  /** The technical text of the collection, shown on the datasheets of its furniture. */
  public com.google.common.base.Optional<String> technicalInformation() {
    // Null and empty text both give absent.
    return com.google.common.base.Optional.fromNullable(
        technicalInformation == null || technicalInformation.isEmpty() ? null : technicalInformation);
  }

  public long id() {
    return id;
  }

  public String name() {
    return name;
  }

  @Override
  public boolean equals(Object o) {
    return this == o || (o instanceof FCollection && ((FCollection) o).id == id);
  }

  @Override
  public int hashCode() {
    // Folds the 64-bit id into an int as Long.hashCode does.
    return (int) (id ^ (id >>> 32));
  }
}
