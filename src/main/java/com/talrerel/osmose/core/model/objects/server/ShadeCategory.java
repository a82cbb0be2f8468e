package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.style.PhotoStyle;
import java.io.Serializable;

/**
 * A category of shades, under an optional parent category.
 */
public class ShadeCategory implements Serializable, Comparable<ShadeCategory> {
  private static final long serialVersionUID = 1L;

  private final long id;
  private final String name;
  private final ShadeCategory parent;
  private final Photo photo;

  public ShadeCategory(long id, String name, ShadeCategory parent, Photo photo) {
    this.id = id;
    this.name = name;
    this.parent = parent;
    this.photo = photo;
  }

  public long id() {
    return id;
  }

  public String name() {
    return name;
  }

  public Optional<ShadeCategory> parent() {
    return Optional.fromNullable(parent);
  }

  /** @return the names of the parents and of this category, from the root, joined by " / " */
  public String nameWithParents() {
    return parent == null ? name : parent.nameWithParents() + " / " + name;
  }

  public Optional<Photo> photo() {
    return Optional.fromNullable(photo);
  }

  /**
   * @return the style of the category's photo: shade categories carry no style of their own, so
   *     they follow their parent policy (the catalogue's style for shade categories); with
   *     {@code resolved}, the fitted style the policy falls back to at the root
   */
  public PhotoStyle photoStyle(boolean resolved) {
    return resolved ? PhotoStyle.FIT_CENTER : PhotoStyle.PARENT_POLICY;
  }

  /** Categories sort by their names with parents, then by id. */
  @Override
  public int compareTo(ShadeCategory other) {
    int result = nameWithParents().compareTo(other.nameWithParents());
    return result != 0 ? result : Long.compare(id, other.id);
  }

  @Override
  public boolean equals(Object o) {
    return this == o || (o instanceof ShadeCategory && ((ShadeCategory) o).id == id);
  }

  @Override
  public int hashCode() {
    return (int) (id ^ (id >>> 32));
  }
}
