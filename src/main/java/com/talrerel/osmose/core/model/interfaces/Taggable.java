package com.talrerel.osmose.core.model.interfaces;

import java.util.List;

/**
 * An item local tags are linked to.
 *
 * @param <T> Type of tag
 */
public interface Taggable<T> {
  /** Kinds of taggable item; the db value is stored in the tag link table. */
  enum TaggableType {
    PROJECT("project");

    public final String dbValue;

    TaggableType(String dbValue) {
      this.dbValue = dbValue;
    }

    public String dbValue() {
      return dbValue;
    }
  }

  TaggableType taggableType();

  long taggableId();

  /** @return the tags, modifiable */
  List<T> tags();
}
