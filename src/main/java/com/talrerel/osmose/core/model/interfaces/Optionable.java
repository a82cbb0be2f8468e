package com.talrerel.osmose.core.model.interfaces;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.objects.runtime.OptionManager;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Furniture;

/**
 * An item priced through options: the option item linked to its reference (or categories) gives
 * candidate options, and its option manager picks the one that applies.
 */
public interface Optionable {
  Optional<Long> optionItemId();

  void setOptionItemId(Optional<Long> optionItemId);

  OptionManager optionManager();

  Catalog catalog();

  String reference();

  Optional<String> categoriesAsString();

  /** @return the furniture this item belongs to (itself for a furniture) */
  Furniture linkedFurniture();
}
