package com.talrerel.osmose.core.model.objects.runtime.price;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.tools.Pair;
import java.math.BigDecimal;
import java.util.Collection;

/**
 * The price of a configuration: the furniture, plus its accessories and shades that have a price.
 * The ecotax adds the ecotaxes of the furniture and of the accessories.
 */
public final class ConfigurationPrices {
  private final Configuration configuration;

  public ConfigurationPrices(Configuration configuration) {
    this.configuration = configuration;
  }

  public BigDecimal total() {
    BigDecimal total = BigDecimal.ZERO;
    if (configuration.hasFurniture()) {
      total = total.add(configuration.furniture().price().or(BigDecimal.ZERO));
    }
    for (Accessory accessory : configuration.accessories().values()) {
      total = total.add(accessory.price().or(BigDecimal.ZERO));
    }
    for (Shade shade : configuration.shades().values()) {
      total = total.add(shade.price().or(BigDecimal.ZERO));
    }
    return total;
  }

  public BigDecimal totalEcotax() {
    BigDecimal total = BigDecimal.ZERO;
    if (configuration.hasFurniture()) {
      total = total.add(configuration.furniture().ecotax().or(BigDecimal.ZERO));
    }
    for (Accessory accessory : configuration.accessories().values()) {
      total = total.add(accessory.ecotax().or(BigDecimal.ZERO));
    }
    return total;
  }

  public String totalAsString() {
    return format(catalogOf(configuration), total());
  }

  /** @return the ecotax with the money symbol, empty when there is none */
  public String totalEcotaxAsString() {
    BigDecimal ecotax = totalEcotax();
    return ecotax.signum() == 0 ? "" : format(catalogOf(configuration), ecotax);
  }

  /**
   * @return the total price and the total ecotax of the configurations, each price with the
   *     coefficient of its catalog, formatted with the money symbol (of the catalog of the first
   *     one); both empty when there is no configuration, the
   *     ecotax empty when it is zero
   */
  public static Pair<String, String> totalPriceAndEcotax(Collection<Configuration> configurations) {
    if (configurations.isEmpty()) {
      return new Pair<>("", "");
    }
    BigDecimal price = BigDecimal.ZERO;
    BigDecimal ecotax = BigDecimal.ZERO;
    Catalog catalog = null;
    for (Configuration configuration : configurations) {
      ConfigurationPrices prices = configuration.prices();
      price = price.add(Model.instance().priceWithCoefficient(catalogOf(configuration), prices.total()));
      ecotax = ecotax.add(Model.instance().priceWithCoefficient(catalogOf(configuration), prices.totalEcotax()));
      if (catalog == null) {
        catalog = catalogOf(configuration);
      }
    }
    return new Pair<>(Model.instance().totalAsStringWithMoneySymbol(catalog, price),
        ecotax.signum() == 0 ? "" : Model.instance().totalAsStringWithMoneySymbol(catalog, ecotax));
  }

  private static Catalog catalogOf(Configuration configuration) {
    return configuration.hasFurniture() ? configuration.furniture().catalog() : null;
  }

  static String format(Catalog catalog, BigDecimal price) {
    return Model.instance().priceAsStringWithMoneySymbol(catalog, price);
  }
}
