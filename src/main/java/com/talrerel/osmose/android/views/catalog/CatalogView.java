package com.talrerel.osmose.android.views.catalog;

import com.talrerel.osmose.core.model.objects.server.Category;

/**
 * A screen listing categories of the catalogue; told when a category is picked and when its list
 * must be drawn again.
 */
public interface CatalogView {
  /** Where a catalogue (or chooser) screen is shown. */
  enum Placement {
    CATALOG_IN_ACTIVITY,
    CATALOG_IN_DRAWER,
    CATALOG_SEARCH_IN_DRAWER,
    CATALOG_IN_HOME_PRIMARY,
    CATALOG_IN_HOME_SECONDARY,
    CATALOG_IN_VISUALIZATION,
    CATALOG_DATASHEET_IN_VISUALIZATION,
    CATALOG_REPLACEMENT_IN_VISUALIZATION,
    BOOKMARKS_IN_VISUALIZATION,
    COLLECTION_IN_VISUALIZATION,
    CHOOSER_SHADES,
    CHOOSER_THEMES,
    CHOOSER_ACCESSORIES
  }

  /** {@code category} was picked in the list. */
  void onCategorySelected(Category category);

  /** The list must be drawn again (its layout or content changed). */
  void refreshRecycler();
}
