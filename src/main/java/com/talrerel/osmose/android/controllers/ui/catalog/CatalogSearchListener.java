package com.talrerel.osmose.android.controllers.ui.catalog;

/** A catalogue screen with a search panel: told to open it (the search results are shown). */
public interface CatalogSearchListener {
  void openSearch();
}
