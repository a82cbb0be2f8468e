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

    /** The fields to search the furnitures of [catalog] with (of every catalog when null). */
    fun forCatalog(catalog: Catalog?): FurnitureFields {
        val simple = listOf(FurnitureField(SearchField.SIMPLE_SEARCH, ProductSheetField(-1L, "", null, null)))
        val advanced = ArrayList<FurnitureField>()
        val db = Database.instance()?.cacheDb()
        if (db != null) {
            val sql = "SELECT _id, name FROM product_sheet_fields" +
                (if (catalog != null) " WHERE catalog_id = ?" else "") + " ORDER BY position, _id"
            val args = if (catalog != null) arrayOf(catalog.id().toString()) else arrayOf()
            db.rawQuery(sql, args).use {
                while (it.moveToNext()) {
                    advanced.add(FurnitureField(ProductSheetField(it.getLong(0), it.getString(1) ?: "", null, null), FieldSearchType.VALUE))
                }
            }
        }
        return FurnitureFields(simple, advanced)
    }
}
