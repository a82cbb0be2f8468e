package com.talrerel.osmose.core.model.objects.runtime.views.configuration;

/**
 * Kinds of row of a configuration recap, in the order they are shown.
 */
public enum _ConfigurationViewType {
  FURNITURE,
  ACCESSORY_HEADER,
  ACCESSORY,
  SHADE_HEADER,
  SHADE,
  SHADE_CATEGORY,
  SHADE_CATEGORY_CHOOSER
}
