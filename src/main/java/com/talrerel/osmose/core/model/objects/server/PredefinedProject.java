package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.category_child.ChildType;

/**
 * A project prepared on the server and listed in a category; opening it builds a project from its
 * reference.
 */
public class PredefinedProject extends CategoryChild {
  private static final long serialVersionUID = 1L;

  private final String reference;
  private final transient Optional<Category> parent;
  private final String projectFile;

  public PredefinedProject(PredefinedProjectTempData data) {
    this.id = data.id;
    this.catalog = data.catalog;
    this.name = data.name;
    this.reference = data.reference;
    this.position = data.position;
    this.parent = data.parent;
    this.projectFile = data.projectFile;
  }

  /** @return the path of the downloaded project file (.proj JSON) that opening the project reads */
  public String projectFile() {
    return projectFile;
  }

  @Override
  public ChildType type() {
    return ChildType.PREDEFINED_PROJECT;
  }

  public String reference() {
    return reference;
  }

  public Optional<Category> parent() {
    return parent == null ? Optional.<Category>absent() : parent;
  }

  /** Values read from the database, one row at a time, to build a predefined project. */
  public static final class PredefinedProjectTempData {
    public long id;
    public Catalog catalog;
    public String name = "";
    public String reference = "";
    public long position;
    public Optional<Category> parent = Optional.absent();
    public String projectFile = "";
  }
}
