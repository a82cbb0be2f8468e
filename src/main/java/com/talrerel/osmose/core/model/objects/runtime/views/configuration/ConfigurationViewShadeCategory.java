/*
 * Wraps one shade category as a banner recap row of kind SHADE_CATEGORY, taking its name and photo
 * straight from that category; the usage passed to name makes no difference.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Photo;
import com.talrerel.osmose.core.model.objects.server.ShadeCategory;

/**
 * A shade category row of the banner recap.
 */
public class ConfigurationViewShadeCategory extends _ConfigurationViewItem {
  private static final long serialVersionUID = 1L;

  private final ShadeCategory category;

  public ConfigurationViewShadeCategory(Configuration configuration, ShadeCategory category, int order) {
    super(configuration, _ConfigurationViewType.SHADE_CATEGORY, order);
    this.category = category;
  }

  public ShadeCategory category() {
    return category;
  }

  public String name(Usage usage) {
    return category.name();
  }

  public boolean hasPhoto() {
    // True exactly when photo() returns a value, since both read the category's photo.
    return category.photo().isPresent();
  }

  public Optional<Photo> photo() {
    return category.photo();
  }
}
