package com.talrerel.osmose.android.controllers.ui.catalog;

import com.talrerel.osmose.core.model.objects.server.Catalog;

/**
 * A catalogue screen, attached to its catalogue controller or to the list it shows: told when a
 * catalog of the list is picked.
 */
public interface CatalogListener {
  /** {@code catalog} was picked in a list of catalogs. */
  default void onCatalogClicked(final Catalog catalog) {
  }
}
