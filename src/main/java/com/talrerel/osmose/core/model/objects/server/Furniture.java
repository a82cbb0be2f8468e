package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.category_child.ChildType;
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig;
import com.talrerel.osmose.core.model.enums.furniture.ParametricType;
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.Optionable;
import com.talrerel.osmose.core.model.interfaces.TargetOverrider;
import com.talrerel.osmose.core.model.objects.runtime.OptionManager;
import com.talrerel.osmose.core.tools.Pair;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A furniture of a catalog: what it is (names, descriptions, photos, collection, variants), what it
 * costs, and how it is configured (its structure, assembly theme for accessories and dressing for
 * shades). The accessory and shade configurations are asked of the controller on first use.
 */
public class Furniture extends CategoryChild implements Optionable, TargetOverrider {
  private static final long serialVersionUID = 1L;

  private final String reference;
  private final String description;
  private final String shortDescription;
  private final String url;
  private final long structureId;
  private final Long assemblyId;
  private final Long dressingId;
  private final boolean isDisplayable;
  private final boolean isRoom;
  private final boolean hasDatasheet;
  private final ParametricType parametricType;
  private final BigDecimal price;
  private final BigDecimal ecotax;
  private final String categoriesAsString;
  private final FCollection collection;
  private final List<Photo> photos;
  private final List<Photo> albumPhotos;
  private final List<FurnitureVariant> variants;
  private FurnitureVariant defaultVariant;
  private FurnitureVariant selectedVariant;
  private Long pendingVariantId;
  private transient AccessoryConfig accessoryConfig;
  private transient ShadeConfig shadeConfig;
  private Long optionItemId;
  private final OptionManager optionManager;
  // Datasheet fields (product sheet): sizes in cm, volume in m3, weight and max load in kg.
  private final BigDecimal x;
  private final BigDecimal y;
  private final BigDecimal z;
  private final BigDecimal diameter;
  private final BigDecimal volume;
  private final BigDecimal weight;
  private final BigDecimal maxLoad;
  private final String symbols;
  private final String size;
  private final String colors;
  private final String materials;
  private final int parcelCount;
  private final List<DynamicField> dynamicFields;
  private final Map<Pair<Modifiable.ModifiableType, Long>, BaseTargetOverride> targetOverrides =
      new HashMap<>();

  public Furniture(FurnitureTempData data) {
    this.id = data.id;
    this.name = data.name;
    this.catalog = data.catalog;
    this.position = data.position;
    this.reference = data.reference;
    this.description = data.description;
    this.shortDescription = data.shortDescription;
    this.url = data.url;
    this.structureId = data.structureId;
    this.assemblyId = data.assemblyId.orNull();
    this.dressingId = data.dressingId.orNull();
    this.isDisplayable = data.isDisplayable;
    this.isRoom = data.isRoom;
    this.hasDatasheet = data.hasDatasheet;
    this.parametricType = data.parametricType.orNull();
    this.price = data.price.orNull();
    this.ecotax = data.ecotax.orNull();
    this.categoriesAsString = data.categoriesAsString.orNull();
    this.collection = data.collection.orNull();
    this.photos = new ArrayList<>(data.photos);
    this.albumPhotos = new ArrayList<>(data.albumPhotos);
    this.variants = new ArrayList<>(data.variants);
    this.x = data.x.orNull();
    this.y = data.y.orNull();
    this.z = data.z.orNull();
    this.diameter = data.diameter.orNull();
    this.volume = data.volume.orNull();
    this.weight = data.weight.orNull();
    this.maxLoad = data.maxLoad.orNull();
    this.symbols = data.symbols.orNull();
    this.size = data.size.orNull();
    this.colors = data.colors.orNull();
    this.materials = data.materials.orNull();
    this.parcelCount = data.parcelCount;
    this.dynamicFields = new ArrayList<>(data.dynamicFields);
    this.defaultVariant = variants.isEmpty() ? null : variants.get(0);
    this.selectedVariant = defaultVariant;
    this.optionManager =
        new OptionManager(
            new Predicate<OptionManager.OptionParams>() {
              @Override
              public boolean apply(OptionManager.OptionParams params) {
                return params.variant == null
                    || (selectedVariant != null && params.variant.equals(selectedVariant.reference()));
              }
            });
  }

  @Override
  public ChildType type() {
    return ChildType.FURNITURE;
  }

  @Override
  public String reference() {
    return reference;
  }

  /** @return the reference as the server sends it */
  public String rawReference() {
    return reference;
  }

  /** @return true when the furniture has a reference and the api in use does not hide them */
  public boolean hasReference() {
    return !reference.isEmpty() && !Model.controller().shouldHideFurnitureReferences();
  }

  public Optional<String> description() {
    return Optional.fromNullable(description == null || description.isEmpty() ? null : description);
  }

  public boolean hasDescription() {
    return description().isPresent();
  }

  public Optional<String> shortDescription() {
    return Optional.fromNullable(
        shortDescription == null || shortDescription.isEmpty() ? null : shortDescription);
  }

  public boolean hasUrl() {
    return url != null && !url.isEmpty();
  }

  public Optional<String> url() {
    return Optional.fromNullable(hasUrl() ? url : null);
  }

  public long getStructureId() {
    return structureId;
  }

  public Optional<Long> assemblyId() {
    return Optional.fromNullable(assemblyId);
  }

  public Optional<Long> getDressingId() {
    return Optional.fromNullable(dressingId);
  }

  /** @return true when the furniture can be shown in the configurator */
  public boolean isDisplayable() {
    return isDisplayable;
  }

  /** @return true when the furniture is a room (the environment of a project) */
  public boolean isRoom() {
    return isRoom;
  }

  public boolean hasDatasheet() {
    return hasDatasheet;
  }

  /** @return true when the furniture is built from sizes the user gives */
  public boolean isParametric() {
    return parametricType != null;
  }

  public Optional<ParametricType> parametricType() {
    return Optional.fromNullable(parametricType);
  }

  /** @return the price: the selected option's when one applies, else the furniture's own */
  public Optional<BigDecimal> price() {
    if (optionManager.isInitialized() && optionManager.selectedOption().isPresent()) {
      Optional<BigDecimal> optionPrice = optionManager.selectedOption().get().price();
      if (optionPrice.isPresent()) {
        return optionPrice;
      }
    }
    return Optional.fromNullable(price);
  }

  public Optional<BigDecimal> ecotax() {
    if (optionManager.isInitialized() && optionManager.selectedOption().isPresent()) {
      Optional<BigDecimal> optionEcotax = optionManager.selectedOption().get().ecotax();
      if (optionEcotax.isPresent()) {
        return optionEcotax;
      }
    }
    return Optional.fromNullable(ecotax);
  }

  /** @return true when the furniture has a price to show and its catalog's prices are shown */
  public boolean displayPrice() {
    return price().isPresent() && Model.instance().displayPrice(catalog);
  }

  public Optional<FCollection> collection() {
    return Optional.fromNullable(collection);
  }

  public boolean hasCollection() {
    return collection != null;
  }

  public List<Photo> photos() {
    return Collections.unmodifiableList(photos);
  }

  public List<Photo> albumPhotos() {
    return Collections.unmodifiableList(albumPhotos);
  }

  /** @return the file path (or url when not downloaded) of the first photo */
  public Optional<String> mainPhoto() {
    if (photos.isEmpty()) {
      return Optional.absent();
    }
    return Optional.fromNullable(Model.files().filePathOrUrl(photos.get(0).asDocument()));
  }

  public boolean hasVariants() {
    return variants.size() > 1;
  }

  /** @return the selected variant and every variant of the furniture */
  public Pair<FurnitureVariant, List<FurnitureVariant>> availableVariants() {
    return new Pair<>(selectedVariant, Collections.unmodifiableList(variants));
  }

  public Optional<FurnitureVariant> selectedVariant() {
    return Optional.fromNullable(selectedVariant);
  }

  public void selectVariant(FurnitureVariant variant) {
    selectedVariant = variant;
    if (optionManager.isInitialized()) {
      optionManager.refreshSelection();
    }
  }

  public void resetDefaultVariant() {
    selectVariant(defaultVariant);
  }

  /**
   * Keeps the id of the variant to select once the variants are known (a stored configuration
   * names its variant before the furniture is filled); a known id is selected at once.
   */
  public void setPendingVariantId(Optional<Long> variantId) {
    pendingVariantId = variantId.orNull();
    if (pendingVariantId != null) {
      for (FurnitureVariant variant : variants) {
        if (variant.id() == pendingVariantId) {
          selectVariant(variant);
          pendingVariantId = null;
          return;
        }
      }
    }
  }

  public Optional<Long> pendingVariantId() {
    return Optional.fromNullable(pendingVariantId);
  }

  /** Sets the variants once they are read, and selects the pending one if any. */
  public void setVariants(List<FurnitureVariant> newVariants) {
    variants.clear();
    variants.addAll(newVariants);
    defaultVariant = variants.isEmpty() ? null : variants.get(0);
    selectedVariant = defaultVariant;
    if (pendingVariantId != null) {
      setPendingVariantId(Optional.of(pendingVariantId));
    }
  }

  public AccessoryConfig accessoryConfig() {
    if (accessoryConfig == null) {
      accessoryConfig = Model.controller().accessoryConfigFor(id, assemblyId());
    }
    return accessoryConfig;
  }

  public ShadeConfig shadeConfig() {
    if (shadeConfig == null) {
      shadeConfig =
          dressingId == null ? ShadeConfig.NO_CONFIG : Model.controller().shadeConfigFor(dressingId);
    }
    return shadeConfig;
  }

  @Override
  public Optional<Long> optionItemId() {
    return Optional.fromNullable(optionItemId);
  }

  @Override
  public void setOptionItemId(Optional<Long> optionItemId) {
    this.optionItemId = optionItemId.orNull();
  }

  @Override
  public OptionManager optionManager() {
    return optionManager;
  }

  @Override
  public Optional<String> categoriesAsString() {
    return Optional.fromNullable(categoriesAsString);
  }

  @Override
  public Furniture linkedFurniture() {
    return this;
  }

  @Override
  public Map<Pair<Modifiable.ModifiableType, Long>, BaseTargetOverride> targetOverrides() {
    return targetOverrides;
  }

  // region Datasheet fields

  public boolean hasX() {
    return x != null;
  }

  public boolean hasY() {
    return y != null;
  }

  public boolean hasZ() {
    return z != null;
  }

  /** The width, with its unit when {@code withUnit}. */
  public String getXAsString(boolean withUnit) {
    return format(x, withUnit ? "cm" : null);
  }

  /** The height, with its unit when {@code withUnit}. */
  public String getYAsString(boolean withUnit) {
    return format(y, withUnit ? "cm" : null);
  }

  /** The depth, with its unit when {@code withUnit}. */
  public String getZAsString(boolean withUnit) {
    return format(z, withUnit ? "cm" : null);
  }

  public boolean hasDiameter() {
    return diameter != null;
  }

  public String diameterAsString(boolean withUnit) {
    return format(diameter, withUnit ? "cm" : null);
  }

  public boolean hasVolume() {
    return volume != null;
  }

  public String volumeAsString(boolean withUnit) {
    return format(volume, withUnit ? "m\u00b3" : null);
  }

  public boolean hasWeight() {
    return weight != null;
  }

  public String weightAsStringWithUnit() {
    return format(weight, "kg");
  }

  public boolean hasMaxLoad() {
    return maxLoad != null;
  }

  public String maxLoadAsString(boolean withUnit) {
    return format(maxLoad, withUnit ? "kg" : null);
  }

  public boolean hasSymbols() {
    return symbols != null && !symbols.isEmpty();
  }

  /** The care symbols, as glyphs of the catalog's symbols font. */
  public Optional<String> symbols() {
    return Optional.fromNullable(symbols);
  }

  public boolean hasSize() {
    return size != null && !size.isEmpty();
  }

  public Optional<String> size() {
    return Optional.fromNullable(size);
  }

  public boolean hasColors() {
    return colors != null && !colors.isEmpty();
  }

  public Optional<String> colors() {
    return Optional.fromNullable(colors);
  }

  public boolean hasMaterials() {
    return materials != null && !materials.isEmpty();
  }

  public Optional<String> materials() {
    return Optional.fromNullable(materials);
  }

  public boolean hasParcelCount() {
    return parcelCount > 0;
  }

  public int parcelCount() {
    return parcelCount;
  }

  /** The catalog's own datasheet fields that this furniture fills. */
  public List<DynamicField> dynamicFields() {
    return dynamicFields;
  }

  /** How many rows its datasheet details take: the reference, each field it has, each dynamic field. */
  public int detailsCount() {
    int count = reference().isEmpty() ? 0 : 1;
    for (boolean has : new boolean[] {hasX(), hasZ(), hasY(), hasDiameter(), hasVolume(), hasWeight(),
        hasMaxLoad(), hasSymbols(), hasSize(), hasColors(), hasMaterials(), hasParcelCount()}) {
      if (has) {
        count++;
      }
    }
    return count + dynamicFields.size();
  }

  private static String format(BigDecimal value, String unit) {
    final String number = value.stripTrailingZeros().toPlainString();
    return unit == null ? number : number + " " + unit;
  }

  // endregion

  /** Values read from the database, one row at a time, to build a furniture. */
  public static final class FurnitureTempData {
    public long id;
    public String name = "";
    public Catalog catalog;
    public long position;
    public String reference = "";
    public String description = "";
    public String shortDescription = "";
    public String url = "";
    public long structureId;
    public Optional<Long> assemblyId = Optional.absent();
    public Optional<Long> dressingId = Optional.absent();
    public boolean isDisplayable = true;
    public boolean isRoom;
    public boolean hasDatasheet;
    public Optional<ParametricType> parametricType = Optional.absent();
    public Optional<BigDecimal> price = Optional.absent();
    public Optional<BigDecimal> ecotax = Optional.absent();
    public Optional<String> categoriesAsString = Optional.absent();
    public Optional<FCollection> collection = Optional.absent();
    public List<Photo> photos = new ArrayList<>();
    public List<Photo> albumPhotos = new ArrayList<>();
    public List<FurnitureVariant> variants = new ArrayList<>();
    public Optional<BigDecimal> x = Optional.absent();
    public Optional<BigDecimal> y = Optional.absent();
    public Optional<BigDecimal> z = Optional.absent();
    public Optional<BigDecimal> diameter = Optional.absent();
    public Optional<BigDecimal> volume = Optional.absent();
    public Optional<BigDecimal> weight = Optional.absent();
    public Optional<BigDecimal> maxLoad = Optional.absent();
    public Optional<String> symbols = Optional.absent();
    public Optional<String> size = Optional.absent();
    public Optional<String> colors = Optional.absent();
    public Optional<String> materials = Optional.absent();
    public int parcelCount;
    public List<DynamicField> dynamicFields = new ArrayList<>();
  }
}
