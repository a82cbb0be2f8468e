package com.talrerel.osmose.core.model.objects.runtime.price;

import com.talrerel.osmose.core.model.objects.server.Furniture;
import java.math.BigDecimal;

/**
 * The price of a furniture alone, as the catalog shows it.
 */
public final class FurniturePrices {
  private FurniturePrices() {}

  /** @return the price of the furniture with the money symbol of its catalog (zero when none) */
  public static String priceAsString(Furniture furniture) {
    return ConfigurationPrices.format(furniture.catalog(), furniture.price().or(BigDecimal.ZERO));
  }
}
