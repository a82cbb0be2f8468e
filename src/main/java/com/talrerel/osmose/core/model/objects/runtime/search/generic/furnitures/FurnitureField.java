/*
 * Describes one furniture search field and the values typed in it, which it inherits from Field. A
 * field is either predefined, or a plain datasheet field with its own search type. FurnitureSearch
 * tells the two kinds apart by whether predefined is present.
 */
package com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType;
import com.talrerel.osmose.core.model.enums.furniture.SearchField;
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Field;
import com.talrerel.osmose.core.model.objects.server.ProductSheetField;

/**
 * A furniture search field: a predefined one (the simple text search...) or a datasheet field.
 */
public class FurnitureField extends Field {
  private static final long serialVersionUID = 1L;

  public final Optional<SearchField> predefined;
  public final ProductSheetField productSheetField;
  public final FieldSearchType searchType;

  public FurnitureField(SearchField predefined, ProductSheetField productSheetField) {
    // Optional.of throws on a null argument, so this constructor always yields a field with
    // predefined present.
    this.predefined = Optional.of(predefined);
    this.productSheetField = productSheetField;
    // A predefined field always searches by VALUE.
    this.searchType = FieldSearchType.VALUE;
  }

  public FurnitureField(ProductSheetField productSheetField, FieldSearchType searchType) {
    // An absent predefined value is what marks a plain datasheet field.
    this.predefined = Optional.absent();
    this.productSheetField = productSheetField;
    this.searchType = searchType;
  }
}
