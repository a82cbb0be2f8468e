/*
 * Pairs a Translation and a Rotation as one placement. Both parts are held by reference and
 * returned as they are, so callers can change them in place, while copy deep-copies both parts.
 */
package com.talrerel.osmose.core.tools.geometry;

import java.io.Serializable;

/**
 * The placement of an object: its position and its rotation. The default places it at the origin
 * without rotation.
 */
public class Transformations implements Serializable {
  private static final long serialVersionUID = 1L;

  private final Translation position;
  private final Rotation rotation;

  public Transformations() {
    // Each default instance gets its own new Translation and Rotation, so default placements never
    // share mutable parts.
    this(new Translation(), new Rotation());
  }

  public Transformations(Translation position, Rotation rotation) {
    this.position = position;
    this.rotation = rotation;
  }

  public Translation position() {
    return position;
  }

  public Rotation rotation() {
    return rotation;
  }

  public Transformations copy() {
    return new Transformations(position.copy(), rotation.copy());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Transformations)) return false;
    Transformations t = (Transformations) o;
    return position.equals(t.position) && rotation.equals(t.rotation);
  }

  @Override
  public int hashCode() {
    // Equal placements have equal parts and so equal hashes. Changing a part changes the hash.
    return position.hashCode() * 31 + rotation.hashCode();
  }

  @Override
  public String toString() {
    return "Transformations{position=" + position + ", rotation=" + rotation + "}";
  }
}
