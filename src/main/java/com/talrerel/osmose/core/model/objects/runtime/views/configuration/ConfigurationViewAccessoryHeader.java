package com.talrerel.osmose.core.model.objects.runtime.views.configuration;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.application.Strings;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import java.math.BigDecimal;

/**
 * The row heading the accessories of a configuration recap, with their total price.
 */
public class ConfigurationViewAccessoryHeader extends _ConfigurationViewItem {
  private static final long serialVersionUID = 1L;

  public ConfigurationViewAccessoryHeader(Configuration configuration, int order) {
    super(configuration, _ConfigurationViewType.ACCESSORY_HEADER, order);
  }

  public String title(Usage usage) {
    return Model.instance().text(Strings.RECAP_ACCESSORY_HEADER);
  }

  /** @return the total price of the accessories, empty when none is shown */
  public String totalPrice() {
    if (!configuration.displayPrice()) {
      return "";
    }
    BigDecimal total = BigDecimal.ZERO;
    for (Accessory accessory : configuration.accessories().values()) {
      total = total.add(accessory.price().or(BigDecimal.ZERO));
    }
    return priceText(total);
  }
}
