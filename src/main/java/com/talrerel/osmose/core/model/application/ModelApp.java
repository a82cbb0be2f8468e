package com.talrerel.osmose.core.model.application;

import com.talrerel.osmose.core.model.enums.application.Strings;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import java.math.BigDecimal;

/**
 * What the application gives the model layer: its texts and how it shows prices.
 */
public interface ModelApp {
  /** @return the application text of the given key */
  String text(Strings key);

  /** @return the price formatted with the money symbol of the catalog */
  String priceAsStringWithMoneySymbol(Catalog catalog, BigDecimal price);

  /** @return the price times the coefficient of its catalog */
  BigDecimal priceWithCoefficient(Catalog catalog, BigDecimal price);

  /** @return the total, its coefficients already applied, formatted with the money symbol of the catalog */
  String totalAsStringWithMoneySymbol(Catalog catalog, BigDecimal total);

  /** @return true when the prices of the catalog are shown (its price settings) */
  boolean displayPrice(Catalog catalog);

  /** Forgets the price formats, after the money symbol or the price settings changed. */
  void invalidatePriceDisplay();
}
