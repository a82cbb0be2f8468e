/*
 * Reads furnitures from the cached data provider and turns them into Furniture models. Every
 * public listing wraps the private read in a Flowable that runs on the computation scheduler and
 * emits the resulting list item by item; loadFurniture calls read directly on the caller's thread.
 * read walks the provider rows through extractFurniture, which also looks up each row's collection
 * and catalog, and drops non-displayable rows when asked. It then adds photos and datasheet fields
 * from the cache database, builds and caches the models, and finally attaches their variants.
 * fillFurnitures is not part of read: it fills option items, targets and options for furnitures
 * already built.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.google.common.base.Optional
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.datalayer.BaseDataLayer
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.DataResult
import com.talrerel.osmose.core.datalayer.utils.FillMode
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.fields.FieldableType
import com.talrerel.osmose.core.model.enums.furniture.ParametricType
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.DynamicField
import com.talrerel.osmose.core.model.objects.server.FCollection
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.Furniture.FurnitureTempData
import com.talrerel.osmose.core.model.objects.server.FurnitureVariant
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.ProductSheetField
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers

/**
 * Class managing the Furniture data layer.
 */
class FurnitureData(instance: DataLayer) : BaseDataLayer(instance) {

    /** Which furnitures are listed: all, or only those that can be displayed in 3D. */
    enum class DisplayableRule { ALL, ONLY_DISPLAYABLE }

    /** Whether rooms are listed with the furnitures. */
    enum class RoomRule { INCLUDE_ROOMS, EXCLUDE_ROOMS }

    /** Every furniture of the catalogue. */
    fun all(): Flowable<Furniture> = load(Optional.absent(), Optional.absent())

    /** Furnitures of the given ids, in the catalogue order. */
    fun fromIds(furnitureIds: List<Long>): Flowable<Furniture> = load(Optional.of(furnitureIds), Optional.absent())

    /**
     * Delegates to fromIds, so it has the same order, no display filter, and includes rooms.
     */
    fun byIds(furnitureIds: List<Long>): Flowable<Furniture> = fromIds(furnitureIds)

    /**
     * Delegates to fromIds like byIds.
     */
    fun furnituresByIds(furnitureIds: List<Long>): Flowable<Furniture> = fromIds(furnitureIds)

    /** Furnitures of the given references. */
    fun byReferences(references: List<String>): Flowable<Furniture> = load(Optional.absent(), Optional.of(references))

    /** The furniture of that id, read now; null if the cache does not hold it. */
    fun loadFurniture(furnitureId: Long): Furniture? =
        read(Optional.of(listOf(furnitureId)), Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent(),
            DisplayableRule.ALL, RoomRule.INCLUDE_ROOMS, SortingOrder.POSITION).firstOrNull()

    /**
     * Fills what the furnitures link to: with [FillMode.fillOther] the option items of their
     * references and their target overrides, with [FillMode.fillOptions] their options.
     */
    fun fillFurnitures(furnitures: Collection<Furniture>, fillMode: FillMode) {
        // An empty collection returns before any linked-option, target or option work starts.
        if (furnitures.isEmpty()) return
        if (fillMode.fillOther) {
            instance.linkedOptions().fill(OptionItemData.OptionLinkType.FURNITURE, furnitures)
            // Targets receive the furnitures grouped by id, so several instances sharing an id end
            // up in one list under that id.
            instance.targets().fill(true, furnitures.groupBy { it.id() })
        }
        // This check is independent of fillOther, so both fills can run in one call.
        if (fillMode.fillOptions) {
            instance.options().update(furnitures)
        }
    }

    /** Furnitures of several categories, filtered by search, parametric values, display and rooms. */
    fun fromCategories(
        categories: List<Category>,
        search: Optional<FurnitureSearch>,
        parametricInformation: Optional<ParametricInformation>,
        displayable: DisplayableRule,
        rooms: RoomRule
    ): Flowable<Furniture> = Flowable.fromCallable {
        // Only a single category gives an order of its own: [A] sorts by A.childrenSorting(),
        // while [A, B] or an empty list falls back to POSITION.
        val sorting = if (categories.size == 1) categories[0].childrenSorting() else SortingOrder.POSITION
        // Only the category ids filter the rows; ids, references and collection stay absent, and
        // the parametric information is passed through.
        read(Optional.absent(), Optional.absent(), Optional.of(categories.map { it.id() }), Optional.absent(), search,
            displayable, rooms, sorting, parametricInformation)
    }.flatMapIterable { it }.subscribeOn(Schedulers.computation())

    /** Furnitures of [category], filtered by parametric values, display and rooms. */
    fun forCategory(
        category: Category,
        parametricInformation: Optional<ParametricInformation>,
        displayable: DisplayableRule,
        rooms: RoomRule
    ): Flowable<Furniture> = fromCategories(listOf(category), Optional.absent(), parametricInformation, displayable, rooms)

    /** Furnitures of a collection of [catalog], filtered by search, parametric values, display and rooms. */
    fun furnituresOfCollection(
        catalog: Catalog,
        collectionId: Long,
        parametricInformation: Optional<ParametricInformation>,
        search: Optional<FurnitureSearch>,
        displayable: DisplayableRule,
        rooms: RoomRule
    ): Flowable<Furniture> = Flowable.fromCallable {
        // The catalog itself is not sent to the provider; only its furniture sorting is, while the
        // collection id does the filtering.
        read(Optional.absent(), Optional.absent(), Optional.absent(), Optional.of(collectionId), search,
            displayable, rooms, catalog.sorting().furnitures, parametricInformation)
    }.flatMapIterable { it }.subscribeOn(Schedulers.computation())

    /** Furnitures of one category. */
    fun furnituresOfCategory(
        category: Category,
        parametricInformation: Optional<ParametricInformation>,
        displayable: DisplayableRule,
        rooms: RoomRule
    ): Flowable<Furniture> = fromCategories(listOf(category), Optional.absent(), parametricInformation, displayable, rooms)

    /**
     * Shared by all, fromIds and byReferences: it keeps every furniture including rooms and sorts
     * by position. The callable only runs on subscription, and subscribeOn moves the read onto the
     * computation scheduler.
     */
    private fun load(ids: Optional<List<Long>>, references: Optional<List<String>>): Flowable<Furniture> =
        Flowable.fromCallable {
            read(ids, references, Optional.absent(), Optional.absent(), Optional.absent(), DisplayableRule.ALL,
                RoomRule.INCLUDE_ROOMS, SortingOrder.POSITION)
        }.flatMapIterable { it }.subscribeOn(Schedulers.computation())

    /**
     * Synchronous, and it runs wherever it is called; the Flowable builders defer it to
     * subscription time, but loadFurniture runs it immediately.
     */
    private fun read(
        ids: Optional<List<Long>>,
        references: Optional<List<String>>,
        categoryIds: Optional<Iterable<Long>>,
        collectionId: Optional<Long>,
        search: Optional<FurnitureSearch>,
        displayable: DisplayableRule,
        rooms: RoomRule,
        sorting: SortingOrder,
        parametricInformation: Optional<ParametricInformation> = Optional.absent()
    ): List<Furniture> {
        // The provider result is a cursor that this method owns and must close.
        val result = instance.dataProvider.cached().furnitureProvider()
            .resultFor(ids, references, categoryIds, collectionId, search, parametricInformation, rooms, sorting)
        val datas = ArrayList<FurnitureTempData>()
        try {
            while (result.moveToNext()) {
                val data = extractFurniture(result)
                // The display rule is checked only after extraction, so dropped rows have still
                // cost their collection and catalog lookups.
                if (displayable == DisplayableRule.ALL || data.isDisplayable) datas.add(data)
            }
        } finally {
            // Runs even when extraction throws, so the cursor is never left open.
            result.close()
        }
        // Photos and dynamic fields are added to the temp data before any Furniture is built from
        // it.
        fillDatasheets(datas)
        // Variants are set on the same Furniture objects that were just passed to the model cache,
        // after all of them have been built.
        return datas.map { data -> Furniture(data).also { DataLayer.modelCache().add(it) } }.also { fillVariants(it) }
    }

    /** Gives each furniture its variants (furniture_variants_link rows, in their order; the first is the default). */
    private fun fillVariants(furnitures: List<Furniture>) {
        // With no cache database open, the furnitures simply keep no variants and no error is
        // raised.
        val db = Database.instance()?.cacheDb() ?: return
        // Chunks cap each query at 500 bound ids; for example, 1200 furnitures give three queries
        // of 500, 500 and 200.
        for (chunk in furnitures.chunked(500)) {
            val variants = HashMap<Long, MutableList<FurnitureVariant>>()
            // One "?" per furniture in the chunk, bound in the same order as the id texts.
            db.rawQuery(
                "SELECT l.furniture_id, v._id, v.name, v.reference FROM furniture_variants_link l JOIN furniture_variants v ON v._id = l.variant_id" +
                    " WHERE l.furniture_id IN (${chunk.joinToString(",") { "?" }}) ORDER BY l._id",
                chunk.map { it.id().toString() }.toTypedArray()
            ).use {
                // Ordering by the link row id keeps each furniture's variants in link order, which
                // makes the first link the default.
                while (it.moveToNext()) variants.getOrPut(it.getLong(0)) { ArrayList() }.add(FurnitureVariant(it.getLong(1), it.getString(2), it.getString(3)))
            }
            // Furnitures without link rows are never passed to setVariants; several furnitures
            // sharing an id get the same list instance.
            chunk.forEach { furniture -> variants[furniture.id()]?.let { furniture.setVariants(it) } }
        }
    }

    /**
     * Gives each furniture its photos (its photo documents, which are also its album) and the
     * catalog's datasheet fields it has a value for (dynamic_field_link rows, placed and named by
     * the catalog's product_sheet_fields of the same name).
     */
    private fun fillDatasheets(datas: List<FurnitureTempData>) {
        // With no cache database open, the temp data keeps no photos or fields.
        val db = Database.instance()?.cacheDb() ?: return
        // associateBy keeps only the last entry for a duplicated id, so earlier temp data with
        // that id gets no photos or fields.
        val byId = datas.associateBy { it.id }
        for (ids in byId.keys.chunked(500)) {
            val args = ids.map { it.toString() }
            val inIds = ids.joinToString(",") { "?" }
            // Photos come ordered by position and then by document id, and that order carries into
            // both lists.
            db.rawQuery(
                "SELECT fileable_id, _id, url, position FROM documents WHERE fileable_type = 'furniture' AND file_type = 'photo'" +
                    " AND fileable_id IN ($inIds) ORDER BY position, _id",
                args.toTypedArray()
            ).use {
                while (it.moveToNext()) {
                    // Rows whose id matches no temp data are skipped.
                    val data = byId[it.getLong(0)] ?: continue
                    // The document id is passed both as a number and as its text, along with the
                    // furniture's name and the document's position.
                    val photo = Photo(it.getLong(1), it.getLong(1).toString(), it.getString(2), data.name, it.getLong(3))
                    data.photos.add(photo)
                    // The same Photo instance is added to both photos and albumPhotos.
                    data.albumPhotos.add(photo)
                }
            }
            // The join on furnitures finds each furniture's catalog. The LEFT JOIN keeps fields
            // with no same-named sheet field of that catalog, giving them id -1 and position 0,
            // and rows with null or empty values are left out. Arguments bind the fieldable type
            // first, then the ids, in placeholder order.
            db.rawQuery(
                "SELECT d.fieldable_id, d.name, d.value, IFNULL(p._id, -1), IFNULL(p.position, 0) FROM dynamic_field_link d" +
                    " JOIN furnitures f ON f._id = d.fieldable_id" +
                    " LEFT JOIN product_sheet_fields p ON p.name = d.name AND p.catalog_id = f.catalog_id" +
                    " WHERE d.fieldable_type = ? AND d.fieldable_id IN ($inIds) AND IFNULL(d.value, '') != '' ORDER BY d._id",
                (listOf(FieldableType.FURNITURE.dbValue) + args).toTypedArray()
            ).use {
                while (it.moveToNext()) {
                    val data = byId[it.getLong(0)] ?: continue
                    // The query excludes null and empty values, so the value is non-empty text.
                    // The numeric flag is true for "12.5" and false for "oak".
                    val value = it.getString(2)
                    data.dynamicFields.add(
                        DynamicField(ProductSheetField(it.getLong(3), it.getString(1) ?: "", null, null), it.getLong(4), null,
                            value, value.toBigDecimalOrNull() != null)
                    )
                }
            }
        }
    }

    /** The collection of that id in the cache, null when it holds none. */
    private fun collection(id: Long): FCollection? =
        instance.dataProvider.cached().collectionProvider().resultFor(listOf(id))
            .use { if (it.moveToNext()) FCollection(it.asLongOrZero(0), it.asStringOrEmpty(1)) else null }

    // Column positions follow the provider's furniture query.
    private fun extractFurniture(content: DataResult): FurnitureTempData {
        // Each row gets a fresh temp data object, filled by fixed column index.
        val data = FurnitureTempData()
        data.id = content.asLongOrZero(0)
        data.name = content.asStringOrEmpty(1)
        data.reference = content.asStringOrEmpty(2)
        data.description = content.asStringOrEmpty(3)
        // The category column is read as a number and stored as its text; it is absent when the
        // column is null.
        data.categoriesAsString = Optional.fromNullable(content.asLongOrNull(4)?.toString())
        // Each furniture with a collection triggers its own provider query through collection, and
        // the result is absent when the cache has no such collection.
        data.collection = Optional.fromNullable(content.asLongOrNull(5)?.let { collection(it) })
        // A null catalog column is read as 0 before the lookup.
        data.catalog = instance.catalogData().catalogById(content.asLongOrZero(6))
        data.structureId = content.asLongOrZero(7)
        data.position = content.asLongOrZero(8)
        data.price = content.asOptBigDecimal(9)
        data.isRoom = content.asBoolOrFalse(10)
        // The result is absent whenever safeFromValue yields null.
        data.parametricType = Optional.fromNullable(ParametricType.safeFromValue(content.asStringOrNull(11)))
        data.isDisplayable = content.asBoolOrFalse(12)
        data.dressingId = Optional.fromNullable(content.asLongOrNull(13))
        data.x = content.asOptBigDecimal(14)
        data.y = content.asOptBigDecimal(15)
        data.z = content.asOptBigDecimal(16)
        data.diameter = content.asOptBigDecimal(17)
        data.volume = content.asOptBigDecimal(18)
        data.weight = content.asOptBigDecimal(19)
        data.maxLoad = content.asOptBigDecimal(20)
        data.symbols = content.asOptString(21)
        data.size = content.asOptString(22)
        data.colors = content.asOptString(23)
        data.materials = content.asOptString(24)
        // A null parcel count becomes 0.
        data.parcelCount = content.asIntOrZero(25)
        data.assemblyId = Optional.fromNullable(content.asLongOrNull(26))
        data.url = content.asStringOrEmpty(27)
        return data
    }
}
