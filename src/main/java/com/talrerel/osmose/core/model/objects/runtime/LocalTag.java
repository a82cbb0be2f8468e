package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Objects;
import java.io.Serializable;

/**
 * A tag the user put on a project, stored on the device: a name in a category (the category db
 * value) with a colour. A tag not stored yet has id -1. Tags are equal when their names and
 * categories are, so a tag typed again matches the stored one.
 */
public class LocalTag implements Serializable {
  private static final long serialVersionUID = 1L;

  /** Categories of project tags; the db value is stored with the tag. */
  public enum ProjectTagCategory {
    CUSTOM("custom"),
    CUSTOMER_NAME("customer_name"),
    USER_LOGIN("user_login");

    public final String dbValue;

    ProjectTagCategory(String dbValue) {
      this.dbValue = dbValue;
    }

    public String dbValue() {
      return dbValue;
    }
  }

  private long id;
  private final String name;
  private final String category;
  private final String color;

  /** A new tag of the given name and category (db value). */
  public LocalTag(String name, String category) {
    this(-1L, name, category, "");
  }

  /** A stored tag; the category is the one of custom tags. */
  public LocalTag(long id, String name, String color) {
    this(id, name, ProjectTagCategory.CUSTOM.dbValue, color);
  }

  public LocalTag(long id, String name, String category, String color) {
    this.id = id;
    this.name = name;
    this.category = category;
    this.color = color;
  }

  public long id() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String name() {
    return name;
  }

  /** @return the db value of the category */
  public String category() {
    return category;
  }

  public String color() {
    return color;
  }

  public boolean isOfCategory(ProjectTagCategory tagCategory) {
    return tagCategory.dbValue.equals(category);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof LocalTag)) return false;
    LocalTag other = (LocalTag) o;
    return Objects.equal(name, other.name) && Objects.equal(category, other.category);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(name, category);
  }

  @Override
  public String toString() {
    return "LocalTag{" + id + ", " + category + ":" + name + "}";
  }
}
