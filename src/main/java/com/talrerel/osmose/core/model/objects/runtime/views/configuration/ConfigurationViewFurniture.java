package com.talrerel.osmose.core.model.objects.runtime.views.configuration;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.objects.server.FurnitureVariant;
import com.talrerel.osmose.core.tools.Pair;
import java.math.BigDecimal;
import java.util.List;

/**
 * The furniture row of a configuration recap.
 */
public class ConfigurationViewFurniture extends _ConfigurationViewItem {
  private static final long serialVersionUID = 1L;

  public ConfigurationViewFurniture(Configuration configuration, int order) {
    super(configuration, _ConfigurationViewType.FURNITURE, order);
  }

  private Furniture furniture() {
    return configuration.furniture();
  }

  public String name() {
    return furniture().name();
  }

  /** @return the price of the furniture alone, empty when it shows none */
  public String price() {
    return furniture().displayPrice() ? priceText(furniture().price().or(BigDecimal.ZERO)) : "";
  }

  public boolean hasReference() {
    return furniture().hasReference();
  }

  public String reference(Usage usage) {
    return referenceText(furniture().reference(), usage);
  }

  public boolean hasDescription() {
    return furniture().shortDescription().isPresent();
  }

  public String description(Usage usage) {
    return furniture().shortDescription().or("");
  }

  public boolean hasPhoto() {
    return furniture().mainPhoto().isPresent();
  }

  /** @return the path (or url) of the photo of the furniture */
  public Optional<String> photo() {
    return furniture().mainPhoto();
  }

  public boolean hasDatasheet() {
    return furniture().hasDatasheet();
  }

  /** @return the configuration whose datasheet opens from the row */
  public Configuration configurationForDatasheet() {
    return configuration;
  }

  /** @return true when the furniture can be shown in 3D */
  public boolean isDisplayable() {
    return furniture().isDisplayable();
  }

  public boolean hasVariants() {
    return furniture().hasVariants();
  }

  public Pair<FurnitureVariant, List<FurnitureVariant>> availableVariants() {
    return furniture().availableVariants();
  }

  public void selectVariant(FurnitureVariant variant) {
    furniture().selectVariant(variant);
  }
}
