package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;
import java.io.Serializable;

/**
 * The company a catalog belongs to; its catalog screens may show its background photo.
 */
public class Company implements Serializable {
  private static final long serialVersionUID = 1L;

  private final long id;
  private final String name;
  private final boolean displayCatalogBackground;
  private final Photo catalogBackground;
  private final Mode3d visualizationMode;

  public Company(long id, String name, boolean displayCatalogBackground, Photo catalogBackground) {
    this(id, name, displayCatalogBackground, catalogBackground, Mode3d.VIEWER);
  }

  /**
   * @param visualizationMode the 3D mode the configurator opens in for the catalogs of this company
   *     that defer to it ({@link Mode3d#USE_COMPANY_VALUE})
   */
  public Company(long id, String name, boolean displayCatalogBackground, Photo catalogBackground,
      Mode3d visualizationMode) {
    this.id = id;
    this.name = name;
    this.displayCatalogBackground = displayCatalogBackground;
    this.catalogBackground = catalogBackground;
    this.visualizationMode = visualizationMode;
  }

  public Mode3d getVisualizationMode() {
    return visualizationMode;
  }

  public long id() {
    return id;
  }

  public String name() {
    return name;
  }

  /** @return true when the catalog screens show a background (a category photo, else this company's) */
  public boolean isDisplayCatalogBackground() {
    return displayCatalogBackground;
  }

  public Optional<Photo> getCatalogBackground() {
    return Optional.fromNullable(catalogBackground);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Company && ((Company) o).id == id;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(id);
  }
}
