package com.talrerel.osmose.core.model.objects.server;

import java.io.Serializable;

/**
 * A tag from the server (tags table): a name in a category. Linked to shades and other items
 * through the tag links.
 */
public class ServerTag implements Serializable {
  private static final long serialVersionUID = 1L;

  private final long id;
  private final String name;
  private final String category;

  public ServerTag(long id, String name, String category) {
    this.id = id;
    this.name = name;
    this.category = category;
  }

  public long id() {
    return id;
  }

  public String name() {
    return name;
  }

  public String category() {
    return category;
  }

  /** "category : name", or the name alone when the tag has no category. */
  public String displayableFullName() {
    if (null == category || category.isEmpty()) {
      return name;
    }
    return category + " : " + name;
  }
}
