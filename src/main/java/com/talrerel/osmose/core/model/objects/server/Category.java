package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.category.ParametricEntryPoint;
import com.talrerel.osmose.core.model.enums.category_child.ChildType;
import com.talrerel.osmose.core.style.PhotoStyle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A category of a catalog. It knows its parent (when it was listed from it), whether it directly
 * holds furniture, captures or predefined projects, and the sub-categories added to it.
 */
public class Category extends CategoryChild {
  private static final long serialVersionUID = 1L;

  private final long parentId;
  private final boolean isMainCategory;
  private final String shortName;
  private final String subtitle;
  private final PhotoStyle photoStyle;
  private final ParametricEntryPoint parametricEntryPoint;
  private final SortingOrder childrenSorting;
  private final String url;
  private final boolean hasFurnitures;
  private final boolean hasCaptures;
  private final boolean hasPredefinedProjects;
  private final transient Optional<Category> parent;
  private Photo photo;
  private final List<Category> categoryChildren = new ArrayList<>();

  public Category(CategoryTempData data) {
    this.id = data.id;
    this.parentId = data.parentId;
    this.name = data.name;
    this.isMainCategory = data.isMainCategory;
    this.catalog = data.catalog;
    this.position = data.position;
    this.shortName = data.shortName;
    this.subtitle = data.subtitle;
    this.photoStyle = data.photoStyle;
    this.parametricEntryPoint = data.parametricEntryPoint;
    this.childrenSorting = data.childrenSorting;
    this.url = data.url.orNull();
    this.hasFurnitures = data.hasFurnitures;
    this.hasCaptures = data.hasCaptures;
    this.hasPredefinedProjects = data.hasPredefinedProjects;
    this.parent = data.parent == null ? Optional.<Category>absent() : data.parent;
    this.photo = data.photo;
  }

  @Override
  public ChildType type() {
    return ChildType.CATEGORY;
  }

  /** @return the id of the parent category, -1 at the root of the catalog */
  public long parentId() {
    return parentId;
  }

  public Optional<Category> parent() {
    return parent == null ? Optional.<Category>absent() : parent;
  }

  public boolean isMainCategory() {
    return isMainCategory;
  }

  public String getShortName() {
    return shortName;
  }

  public String shortName() {
    return shortName;
  }

  public String subtitle() {
    return subtitle;
  }

  /** @return the style of the photos of the category; PARENT_POLICY follows its parent */
  public PhotoStyle photoStyle() {
    return photoStyle;
  }

  public ParametricEntryPoint parametricEntryPoint() {
    return parametricEntryPoint;
  }

  public SortingOrder childrenSorting() {
    return childrenSorting;
  }

  public boolean hasUrl() {
    return url != null && !url.isEmpty();
  }

  public Optional<String> url() {
    return Optional.fromNullable(url);
  }

  public Optional<Photo> photo() {
    return Optional.fromNullable(photo);
  }

  public void setPhoto(Photo photo) {
    this.photo = photo;
  }

  public boolean hasFurnitures() {
    return hasFurnitures;
  }

  public boolean hasCaptures() {
    return hasCaptures;
  }

  public boolean hasPredefinedProjects() {
    return hasPredefinedProjects;
  }

  /** @return true when the category directly holds furniture, captures or predefined projects */
  public boolean hasChildItems() {
    return hasFurnitures || hasCaptures || hasPredefinedProjects;
  }

  /** Adds sub-categories to the category. */
  public void addCategoryChildren(Collection<Category> children) {
    categoryChildren.addAll(children);
  }

  public List<Category> categoryChildren() {
    return Collections.unmodifiableList(categoryChildren);
  }

  /** Values read from the database, one row at a time, to build a category. */
  public static final class CategoryTempData {
    public long id;
    public long parentId;
    public String name = "";
    public boolean isMainCategory;
    public Catalog catalog;
    public long position;
    public String shortName = "";
    public String subtitle = "";
    public PhotoStyle photoStyle = PhotoStyle.PARENT_POLICY;
    public ParametricEntryPoint parametricEntryPoint = ParametricEntryPoint.NONE;
    public SortingOrder childrenSorting = SortingOrder.POSITION;
    public Optional<String> url = Optional.absent();
    public boolean hasFurnitures;
    public boolean hasCaptures;
    public boolean hasPredefinedProjects;
    public Optional<Category> parent = Optional.absent();
    public Photo photo;
  }
}
