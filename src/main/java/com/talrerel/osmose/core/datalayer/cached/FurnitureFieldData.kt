package com.talrerel.osmose.core.datalayer.cached

import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType
import com.talrerel.osmose.core.model.enums.furniture.SearchField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureFields
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.ProductSheetField

/**
 * The furniture search fields of a catalog: the simple search (one text, matched against the
 * furnitures' names, references and descriptions), and, for the advanced search, the datasheet
 * fields (product_sheet_fields) of the catalog in their order.
 */
object FurnitureFieldData {

    /** The fields to search the furnitures of [catalog] with; none outside a catalog (the catalogs list). */
    fun forCatalog(catalog: Catalog?): FurnitureFields {
        if (catalog == null) return FurnitureFields(emptyList(), emptyList())
        val simple = listOf(FurnitureField(SearchField.SIMPLE_SEARCH, ProductSheetField(-1L, "", null, null)))
        val advanced = ArrayList<FurnitureField>()
        val db = Database.instance()?.cacheDb()
        if (db != null) {
            db.rawQuery("SELECT _id, name FROM product_sheet_fields WHERE catalog_id = ? ORDER BY position, _id",
                arrayOf(catalog.id().toString())).use {
                while (it.moveToNext()) {
                    advanced.add(FurnitureField(ProductSheetField(it.getLong(0), it.getString(1) ?: "", null, null), FieldSearchType.VALUE))
                }
            }
        }
        return FurnitureFields(simple, advanced)
    }
}
