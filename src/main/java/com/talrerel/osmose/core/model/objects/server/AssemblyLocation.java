package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import java.io.Serializable;

/**
 * A place of a structure or an accessory where accessories go. Its internal id names it in the 3D
 * model; locations are equal when their ids are.
 */
public class AssemblyLocation implements Modifiable.Target, Serializable {
  private static final long serialVersionUID = 1L;

  private final long id;
  private final String name;
  private final String internalId;
  private final boolean autoApplyEverywhere;

  public AssemblyLocation(long id, String name, String internalId, boolean autoApplyEverywhere) {
    this.id = id;
    this.name = name;
    this.internalId = internalId;
    this.autoApplyEverywhere = autoApplyEverywhere;
  }

  @Override
  public long id() {
    return id;
  }

  public String name() {
    return name;
  }

  public Optional<String> internalId() {
    return Optional.fromNullable(internalId);
  }

  @Override
  public boolean autoApplyEverywhere() {
    return autoApplyEverywhere;
  }

  @Override
  public boolean equals(Object o) {
    return this == o || (o instanceof AssemblyLocation && ((AssemblyLocation) o).id == id);
  }

  @Override
  public int hashCode() {
    return (int) (id ^ (id >>> 32));
  }

  @Override
  public String toString() {
    return "AssemblyLocation{" + id + ", " + internalId + "}";
  }
}
