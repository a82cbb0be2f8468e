package com.talrerel.osmose.core.model.objects.server;

import java.io.Serializable;

/**
 * A variant of a furniture (another size or finish sold under the same furniture).
 */
public class FurnitureVariant implements Serializable {
  private static final long serialVersionUID = 1L;

  private final long id;
  private final String name;
  private final String reference;

  public FurnitureVariant(long id, String name, String reference) {
    this.id = id;
    this.name = name;
    this.reference = reference;
  }

  public long id() {
    return id;
  }

  public String name() {
    return name;
  }

  public String reference() {
    return reference;
  }

  @Override
  public boolean equals(Object o) {
    return this == o || (o instanceof FurnitureVariant && ((FurnitureVariant) o).id == id);
  }

  @Override
  public int hashCode() {
    return (int) (id ^ (id >>> 32));
  }

  /** The name, as the variant spinner shows it. */
  @Override
  public String toString() {
    return name;
  }
}
