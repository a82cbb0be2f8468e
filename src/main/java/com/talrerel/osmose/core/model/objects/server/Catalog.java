package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;
import com.talrerel.osmose.core.style.PhotoStyle;
import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A catalogue of the server: its names, currency, dimension labels, photo styles, the order it
 * sorts its items in and the 3D mode its furniture opens in. Catalogs are equal when their ids are.
 */
public class Catalog implements Serializable {
  private static final long serialVersionUID = 1L;

  private final long id;
  private final String name;
  private final String shortName;
  private final String description;
  private final String currency;
  private final String symbolsFont;
  private final String xDimensionName;
  private final String yDimensionName;
  private final String zDimensionName;
  private final PhotoStyle photoStyle;
  private final PhotoStyle shadesPhotoStyle;
  private final PhotoStyle accessoriesPhotoStyle;
  private final PhotoStyle shadeCategoriesPhotoStyle;
  private final Mode3d visualizationMode;
  private final CatalogSorting sorting;
  private final long primaryBinding;
  private final long secondaryBinding;
  private final BigDecimal priceCoefficient;
  private final SearchConfiguration searchConfiguration;
  private final boolean catalogSlow;

  public Catalog(CatalogTempData data) {
    this.id = data.id;
    this.name = data.name;
    this.shortName = data.shortName;
    this.description = data.description;
    this.currency = data.currency;
    this.symbolsFont = data.symbolsFont;
    this.xDimensionName = data.xDimensionName;
    this.yDimensionName = data.yDimensionName;
    this.zDimensionName = data.zDimensionName;
    this.photoStyle = data.photoStyle;
    this.shadesPhotoStyle = data.shadesPhotoStyle;
    this.accessoriesPhotoStyle = data.accessoriesPhotoStyle;
    this.shadeCategoriesPhotoStyle = data.shadeCategoriesPhotoStyle;
    this.visualizationMode = data.visualizationMode;
    this.sorting = data.sorting;
    this.primaryBinding = data.primaryBinding;
    this.secondaryBinding = data.secondaryBinding;
    this.priceCoefficient = data.priceCoefficient;
    this.searchConfiguration = new SearchConfiguration(data.collectionItem);
    this.catalogSlow = data.catalogSlow;
  }

  /** How the furniture of this catalog are searched: the datasheet field naming their collection. */
  public SearchConfiguration searchConfiguration() {
    return searchConfiguration;
  }

  /** Its screens are heavy to draw: their entrance animations wait longer. */
  public boolean isCatalogSlow() {
    return catalogSlow;
  }

  /** The search settings of a catalog. */
  public static final class SearchConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The datasheet field of the collection (its name labels the collection line). */
    public final ProductSheetField collectionItem;

    public SearchConfiguration(ProductSheetField collectionItem) {
      this.collectionItem = collectionItem;
    }
  }

  /** The coefficient applied to this catalog's prices when none is set on the device. */
  public BigDecimal priceCoefficient() {
    return priceCoefficient;
  }

  /** @return true when the home's primary button opens a category of this catalog */
  public boolean hasPrimaryBinding() {
    return primaryBinding > 0;
  }

  /** @return the id of the category the home's primary button opens */
  public long primaryBinding() {
    return primaryBinding;
  }

  /** @return true when the home's secondary button opens a category of this catalog */
  public boolean hasSecondaryBinding() {
    return secondaryBinding > 0;
  }

  /** @return the id of the category the home's secondary button opens */
  public long secondaryBinding() {
    return secondaryBinding;
  }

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

  public String getShortName() {
    return shortName;
  }

  public String description() {
    return description;
  }

  public String getDescription() {
    return description;
  }

  /** @return the currency symbol of the catalog, when it has one */
  public Optional<String> currency() {
    return Optional.fromNullable(currency == null || currency.isEmpty() ? null : currency);
  }

  /** @return the currency symbol of the catalog, empty when it has none */
  public String safeCurrency() {
    return currency == null ? "" : currency;
  }

  /** @return the file id of the font used for the symbols of the datasheets */
  public Optional<String> symbolsFont() {
    return Optional.fromNullable(symbolsFont == null || symbolsFont.isEmpty() ? null : symbolsFont);
  }

  public String xDimensionName() {
    return xDimensionName;
  }

  public String yDimensionName() {
    return yDimensionName;
  }

  public String zDimensionName() {
    return zDimensionName;
  }

  /** @return the photo style of the categories at the root of the catalog */
  public PhotoStyle photoStyle() {
    return photoStyle;
  }

  public PhotoStyle shadesPhotoStyle() {
    return shadesPhotoStyle;
  }

  public PhotoStyle accessoriesPhotoStyle() {
    return accessoriesPhotoStyle;
  }

  public PhotoStyle shadeCategoriesPhotoStyle() {
    return shadeCategoriesPhotoStyle;
  }

  public Mode3d getVisualizationMode() {
    return visualizationMode;
  }

  public CatalogSorting sorting() {
    return sorting;
  }

  @Override
  public boolean equals(Object o) {
    return this == o || (o instanceof Catalog && ((Catalog) o).id == id);
  }

  @Override
  public int hashCode() {
    return (int) (id ^ (id >>> 32));
  }

  @Override
  public String toString() {
    return "Catalog{" + id + ", " + name + "}";
  }

  /** The order each kind of item of the catalog is sorted in. */
  public static final class CatalogSorting implements Serializable {
    private static final long serialVersionUID = 1L;

    public SortingOrder categories = SortingOrder.POSITION;
    public SortingOrder furnitures = SortingOrder.POSITION;
    public SortingOrder accessories = SortingOrder.POSITION;
    public SortingOrder shades = SortingOrder.POSITION;
    public SortingOrder predefinedProjects = SortingOrder.POSITION;
    public SortingOrder serverCaptures = SortingOrder.POSITION;
  }

  /** Values read from the database, one row at a time, to build a catalog. */
  public static final class CatalogTempData {
    public long id;
    public String name = "";
    public String shortName = "";
    public String description = "";
    public String currency = "";
    public String symbolsFont = "";
    public ProductSheetField collectionItem = new ProductSheetField(-1L, "", null, null);
    public boolean catalogSlow;
    public String xDimensionName = "";
    public String yDimensionName = "";
    public String zDimensionName = "";
    public PhotoStyle photoStyle = PhotoStyle.FIT_CENTER;
    public PhotoStyle shadesPhotoStyle = PhotoStyle.FIT_CENTER;
    public PhotoStyle accessoriesPhotoStyle = PhotoStyle.FIT_CENTER;
    public PhotoStyle shadeCategoriesPhotoStyle = PhotoStyle.FIT_CENTER;
    public Mode3d visualizationMode = Mode3d.VIEWER;
    public CatalogSorting sorting = new CatalogSorting();
    /** Ids of the categories bound to the home's buttons, 0 for none. */
    public long primaryBinding;
    public long secondaryBinding;
    public BigDecimal priceCoefficient = BigDecimal.ONE;
  }
}
