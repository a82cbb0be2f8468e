package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.enums.category_child.ChildType;
import java.io.Serializable;

/**
 * An item listed in a category: a sub-category, a furniture, a predefined project or a server
 * capture. Items are equal when they are of the same kind and have the same id.
 */
public abstract class CategoryChild implements Serializable {
  private static final long serialVersionUID = 1L;

  protected long id;
  protected String name = "";
  protected transient Catalog catalog;
  protected long position;
  private boolean parentSortingEnabled = true;

  public abstract ChildType type();

  public long id() {
    return id;
  }

  public long getId() {
    return id;
  }

  public String name() {
    return name;
  }

  public String getName() {
    return name;
  }

  public Catalog catalog() {
    return catalog;
  }

  /** @return the position of the item in its parent */
  public long position() {
    return position;
  }

  /**
   * Stops sorting the item by its position in its parent (used when it is listed under several
   * parents at once, where that position means nothing).
   */
  public void disableParentSorting() {
    parentSortingEnabled = false;
  }

  public boolean isParentSortingEnabled() {
    return parentSortingEnabled;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || o.getClass() != getClass()) return false;
    return id == ((CategoryChild) o).id;
  }

  @Override
  public int hashCode() {
    return type().hashCode() * 31 + (int) (id ^ (id >>> 32));
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{" + id + ", " + name + "}";
  }
}
