package com.talrerel.osmose.android.controller.base.catalog;

/** Where the furnitures a catalogue screen lists come from. */
public enum CatalogSource {
  CATALOG,
  COLLECTION,
  BOOKMARKS
}
