package com.talrerel.osmose.android.runtimeObjects.navigation.catalog

import android.content.Context
import com.google.common.base.Optional
import com.talrerel.osmose.android.navigation.chooser.CatalogNavigator
import com.talrerel.osmose.core.database.ParametricModelProvider
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.enums.furniture.ParametricType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Company
import com.talrerel.osmose.core.model.objects.server.FCollection
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ParametricConfiguration
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.Serializable

/**
 * One screen of the catalog navigation: what it shows ([type], [subtype]) and for which catalog,
 * company, category, collection or furniture. Items travel in intents and saved states, so they
 * are serializable; the scroll position and the datasheet's configuration are kept in them while
 * the screen is in the navigation.
 */
class CatalogItem private constructor(
    @JvmField val type: CatalogItemType,
    @JvmField val subtype: ScreenSubtype,
    @JvmField val catalog: Catalog?,
    @JvmField val company: Company?,
    @JvmField val category: Optional<Category>,
    @JvmField val collection: Optional<FCollection>,
    @JvmField val label: Optional<String>,
    @JvmField val info: Optional<DatasheetInfo>,
    @JvmField val parametricConfiguration: Optional<ParametricConfiguration>,
    @JvmField val endAction: Optional<ParametricEndAction>,
    private val parametricSource: Optional<Configuration>,
    private val replacement: Optional<Pair<Long, Optional<Configuration>>>,
) : Serializable, CatalogNavigator.NavigationItem {

    /** What a catalog screen lists. */
    enum class CatalogItemType(@JvmField val isParametricDisplay: Boolean) {
        CATALOGS(false),
        CATALOGS_FOR_SEARCH(false),
        SPRINGBOARD(false),
        DIRECT_CHILDREN(false),
        ALL_CHILDREN(false),
        SEARCH_RESULTS(false),
        BOOKMARKS(false),
        COLLECTION(false),
        COLLECTION_FOR_REPLACEMENT(false),
        DATASHEET(false),
        PARAMETRIC_DIMENSIONS(true),
        PARAMETRIC_DIMENSIONS_OPTISSIME(true),
        PARAMETRIC_ITEM_COUNT(true),
        PARAMETRIC_ITEM_COUNT_OPTISSIME(true);
    }

    /** The kind of content on screen: catalogs, main categories, categories or furnitures. */
    enum class ScreenSubtype {
        CATALOGS,
        MAIN_CATEGORIES,
        CATEGORIES,
        FURNITURES
    }

    /** What follows the parametric screens once the sizes are chosen. */
    enum class ParametricEndAction {
        ADD_TO_CART,
        VISUALIZE,
        DISPLAY_CATEGORY
    }

    /** The furniture a datasheet shows, and the configuration it shows it in once loaded. */
    class DatasheetInfo(@JvmField val id: Long) : Serializable {
        @JvmField
        var configuration: Optional<Configuration> = Optional.absent()
    }

    /** The category whose content the screen lists (the same as [category]). */
    @JvmField
    val parent: Optional<Category> = category

    /** Kept by the list screens so that going back shows the list where it was left. */
    @JvmField
    var savedScrollPosition: Optional<Int> = Optional.absent()

    private var replaced: Optional<Configuration> = Optional.absent()

    /** An item of [type] over the [catalog] of the [company], at its root. */
    constructor(catalog: Catalog?, company: Company?, type: CatalogItemType) :
        this(catalog, company, Optional.absent(), type)

    /** An item of [type] over the [category] (its catalog's root when absent). */
    constructor(catalog: Catalog?, company: Company?, category: Optional<Category>, type: CatalogItemType) : this(
        type, subtypeOf(type, catalog, category), catalog, company, category, Optional.absent(), Optional.absent(),
        Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent()
    )

    /** The datasheet of the furniture [furnitureId], titled with the screen it comes from. */
    constructor(catalog: Catalog?, company: Company?, furnitureId: Long, origin: Optional<String>) : this(
        CatalogItemType.DATASHEET, ScreenSubtype.FURNITURES, catalog, company, Optional.absent(), Optional.absent(),
        origin, Optional.of(DatasheetInfo(furnitureId)), Optional.absent(), Optional.absent(), Optional.absent(),
        Optional.absent()
    )

    /** The same place as [origin], shown as [type]. */
    constructor(origin: CatalogItem, type: CatalogItemType) : this(
        type, subtypeOf(type, origin.catalog, origin.category), origin.catalog, origin.company, origin.category,
        origin.collection, origin.label, origin.info, origin.parametricConfiguration, origin.endAction,
        origin.parametricSource, origin.replacement
    )

    fun type(): CatalogItemType = type

    fun itemType(): CatalogItemType = type

    /** The screen this item is displayed with. */
    fun displayMode(): CatalogItemType = type

    fun subtype(): ScreenSubtype = subtype

    fun catalog(): Catalog? = catalog

    fun getCatalog(): Catalog? = catalog

    fun company(): Company? = company

    fun category(): Optional<Category> = category

    fun collection(): Optional<FCollection> = collection

    fun parametricConfiguration(): Optional<ParametricConfiguration> = parametricConfiguration

    fun parametricEndAction(): Optional<ParametricEndAction> = endAction

    /**
     * The configuration the item is about: the one the datasheet shows, or the parametric
     * furniture being sized, or the one a replacement collection has chosen.
     */
    fun configuration(): Optional<Configuration> = when {
        info.isPresent -> info.get().configuration
        parametricSource.isPresent -> parametricSource
        replacement.isPresent -> replacement.get().second
        else -> Optional.absent()
    }

    /** In a replacement collection, the configuration of the scene the chosen one replaces. */
    fun toReplace(): Optional<Configuration> = parametricSource

    /** In a replacement collection, the furniture id and configuration chosen as replacement. */
    fun pair(): Optional<Pair<Long, Optional<Configuration>>> = replacement

    /** Records the configuration put in the scene for this item. */
    fun attach(replaced: Optional<Configuration>) {
        this.replaced = replaced
    }

    override fun isFilterable(): Boolean = type == CatalogItemType.SEARCH_RESULTS

    override fun equals(other: Any?): Boolean {
        if (other !is CatalogItem) return false
        return type == other.type && catalog == other.catalog && category == other.category &&
            collection == other.collection && info.transform { it!!.id } == other.info.transform { it!!.id } &&
            endAction == other.endAction
    }

    override fun hashCode(): Int =
        listOf(type, catalog, category, collection, info.transform { it!!.id }, endAction).hashCode()

    override fun toString(): String =
        "CatalogItem($type, $subtype, catalog=${catalog?.id()}, category=${category.transform { it!!.id() }.orNull()}, " +
            "furniture=${info.transform { it!!.id }.orNull()})"

    companion object {
        private const val serialVersionUID = 1L

        private fun subtypeOf(type: CatalogItemType, catalog: Catalog?, category: Optional<Category>): ScreenSubtype =
            when (type) {
                CatalogItemType.CATALOGS, CatalogItemType.CATALOGS_FOR_SEARCH -> ScreenSubtype.CATALOGS
                CatalogItemType.SPRINGBOARD -> if (category.isPresent) ScreenSubtype.CATEGORIES else ScreenSubtype.MAIN_CATEGORIES
                CatalogItemType.DIRECT_CHILDREN ->
                    when {
                        catalog == null -> ScreenSubtype.CATALOGS
                        !category.isPresent -> ScreenSubtype.CATEGORIES
                        category.get().hasChildItems() -> ScreenSubtype.FURNITURES
                        else -> ScreenSubtype.CATEGORIES
                    }
                else -> ScreenSubtype.FURNITURES
            }

        private fun parametricTypeOf(configuration: Configuration, dimensions: Boolean): CatalogItemType {
            val optissime = configuration.furniture().parametricType().orNull() == ParametricType.OPTIMUM_OPTISSIME
            return when {
                dimensions && optissime -> CatalogItemType.PARAMETRIC_DIMENSIONS_OPTISSIME
                dimensions -> CatalogItemType.PARAMETRIC_DIMENSIONS
                optissime -> CatalogItemType.PARAMETRIC_ITEM_COUNT_OPTISSIME
                else -> CatalogItemType.PARAMETRIC_ITEM_COUNT
            }
        }

        /** The datasheet of [furniture], titled with [origin]. */
        @JvmStatic
        fun datasheetItem(furniture: Furniture, origin: Optional<String>): CatalogItem =
            CatalogItem(furniture.catalog(), ParametricModelProvider.get().companyOf(furniture.catalog()), furniture.id(), origin)

        /**
         * The parametric screen of a [category] whose furnitures are listed once sized: the
         * dimensions first, or the item count when that is its entry point.
         */
        @JvmStatic
        fun parametric(company: Company?, category: Category): CatalogItem {
            val catalog = category.catalog()
            val dimensions = category.parametricEntryPoint() != com.talrerel.osmose.core.model.enums.category.ParametricEntryPoint.ITEM_COUNT
            return CatalogItem(
                if (dimensions) CatalogItemType.PARAMETRIC_DIMENSIONS else CatalogItemType.PARAMETRIC_ITEM_COUNT,
                ScreenSubtype.FURNITURES, catalog, company, Optional.of(category), Optional.absent(), Optional.absent(),
                Optional.absent(), Optional.fromNullable(ParametricModelProvider.get().parametricModels(catalog)),
                Optional.of(ParametricEndAction.DISPLAY_CATEGORY), Optional.absent(), Optional.absent()
            )
        }

        /** The parametric screens sizing [configuration] before [endAction] is taken on it. */
        @JvmStatic
        fun forConfiguration(
            catalog: Catalog?,
            company: Company?,
            configuration: Configuration,
            endAction: ParametricEndAction
        ): CatalogItem = CatalogItem(
            parametricTypeOf(configuration, true), ScreenSubtype.FURNITURES, catalog, company,
            Optional.fromNullable(DataLayer.categoryData().getCategoryOfFurniture(configuration.furniture().id())),
            Optional.absent(), Optional.absent(), Optional.absent(),
            Optional.fromNullable(catalog?.let { ParametricModelProvider.get().parametricModels(it) }),
            Optional.of(endAction), Optional.of(configuration), Optional.absent()
        )

        /** As [forConfiguration], in the [catalog] whose parametric sizes are [parametricConfiguration]. */
        @JvmStatic
        fun parametricItem(
            catalog: Catalog,
            parametricConfiguration: ParametricConfiguration?,
            configuration: Configuration,
            endAction: ParametricEndAction
        ): CatalogItem = CatalogItem(
            parametricTypeOf(configuration, true), ScreenSubtype.FURNITURES, catalog,
            ParametricModelProvider.get().companyOf(catalog),
            Optional.fromNullable(DataLayer.categoryData().getCategoryOfFurniture(configuration.furniture().id())),
            Optional.absent(), Optional.absent(), Optional.absent(), Optional.fromNullable(parametricConfiguration),
            Optional.of(endAction), Optional.of(configuration), Optional.absent()
        )

        /** A replacement collection: picking one of its furnitures replaces [toReplace] in the scene. */
        @JvmStatic
        fun forReplacement(catalog: Catalog?, company: Company?, collection: FCollection, toReplace: Configuration): CatalogItem =
            CatalogItem(
                CatalogItemType.COLLECTION_FOR_REPLACEMENT, ScreenSubtype.FURNITURES, catalog, company, Optional.absent(),
                Optional.of(collection), Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent(),
                Optional.of(toReplace), Optional.of(Pair.of(toReplace.furniture().id(), Optional.absent()))
            )

        /** The collection of [configuration]'s furniture (the configurator's collection tab). */
        @JvmStatic
        fun withCollection(configuration: Configuration): CatalogItem {
            val furniture = configuration.furniture()
            return CatalogItem(
                CatalogItemType.COLLECTION, ScreenSubtype.FURNITURES, furniture.catalog(),
                ParametricModelProvider.get().companyOf(furniture.catalog()), Optional.absent(),
                furniture.collection(), Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent(),
                Optional.absent(), Optional.absent()
            )
        }

        /** As [forReplacement], in the catalog and collection of [toReplace]'s furniture. */
        @JvmStatic
        fun forReplacement(toReplace: Configuration): CatalogItem {
            val furniture = toReplace.furniture()
            return CatalogItem(
                CatalogItemType.COLLECTION_FOR_REPLACEMENT, ScreenSubtype.FURNITURES, furniture.catalog(),
                ParametricModelProvider.get().companyOf(furniture.catalog()), Optional.absent(),
                furniture.collection(), Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent(),
                Optional.of(toReplace), Optional.of(Pair.of(furniture.id(), Optional.absent()))
            )
        }

        private fun fromCategory(category: Category?, key: Any): CatalogItem {
            if (category == null) throw IllegalArgumentException("Category cannot be retrieved : $key")
            val catalog = category.catalog()
            val company = ParametricModelProvider.get().companyOf(catalog)
            return if (category.parametricEntryPoint().needsParametricData()) {
                parametric(company, category)
            } else {
                CatalogItem(catalog, company, Optional.of(category), CatalogItemType.DIRECT_CHILDREN)
            }
        }

        /** The screen of the category [categoryId], read off the main thread. */
        @JvmStatic
        fun fromCategory(context: Context?, categoryId: Long): Single<CatalogItem> =
            Single.fromCallable { fromCategory(DataLayer.categoryData().getCategory(categoryId), categoryId) }
                .subscribeOn(Schedulers.io())

        /** The screen of the category of reference [categoryReference], read off the main thread. */
        @JvmStatic
        fun fromCategory(context: Context?, categoryReference: String): Single<CatalogItem> =
            Single.fromCallable { fromCategory(DataLayer.categoryData().getCategory(categoryReference), categoryReference) }
                .subscribeOn(Schedulers.io())
    }
}
