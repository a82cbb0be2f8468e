package com.talrerel.osmose.core.datalayer.cached

import io.reactivex.Flowable
import com.talrerel.osmose.core.datalayer.BaseDataLayer
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Catalog.CatalogTempData

/**
 * Class managing the Catalog data layer. Catalogs are few: they are read once, and again after an
 * invalidation or when a reload is asked.
 */
class CatalogData(instance: DataLayer) : BaseDataLayer(instance) {
    @Volatile
    private var catalogs: List<Catalog>? = null

    override fun invalidate() {
        super.invalidate()
        catalogs = null
    }

    /** Every catalog, the default one first. */
    fun catalogs(forceReload: Boolean): List<Catalog> {
        val loaded = catalogs
        if (loaded != null && !forceReload) return loaded
        val result = instance.dataProvider.cached().catalogProvider().catalogs()
        val list = ArrayList<Catalog>()
        try {
            while (result.moveToNext()) {
                val data = CatalogTempData()
                data.id = result.asLongOrZero(0)
                data.name = result.asStringOrEmpty(1)
                data.shortName = result.asStringOrEmpty(2)
                data.description = result.asStringOrEmpty(3)
                data.currency = result.asStringOrEmpty(4)
                data.primaryBinding = result.asLongOrZero(6)
                data.secondaryBinding = result.asLongOrZero(7)
                data.priceCoefficient = result.asOptBigDecimal(8).or(java.math.BigDecimal.ONE)
                data.xDimensionName = result.asStringOrEmpty(9)
                data.yDimensionName = result.asStringOrEmpty(10)
                data.zDimensionName = result.asStringOrEmpty(11)
                list.add(Catalog(data))
            }
        } finally {
            result.close()
        }
        catalogs = list
        return list
    }

    /** The default catalog (the one flagged default, else the first), or null without catalogs. */
    fun defaultCatalog(forceReload: Boolean): Catalog? = catalogs(forceReload).firstOrNull()

    fun getCatalogs(forceReload: Boolean): List<Catalog> = catalogs(forceReload)

    fun getMainCatalog(forceReload: Boolean): Catalog? = defaultCatalog(forceReload)

    fun getDefault(forceReload: Boolean): Catalog? = defaultCatalog(forceReload)

    fun current(forceReload: Boolean): Catalog? = defaultCatalog(forceReload)

    fun currentCatalog(forceReload: Boolean): Catalog? = current(forceReload)

    fun get(forceReload: Boolean): Catalog? = current(forceReload)

    /** The catalog of that id, or null. */
    fun catalogById(catalogId: Long): Catalog? = catalogs(false).firstOrNull { it.id() == catalogId }

    fun catalog(catalogId: Long): Catalog? = catalogById(catalogId)

    /** The catalog of that id, or an error when there is none. */
    fun get(catalogId: Long): Flowable<Catalog> = Flowable.fromCallable { catalogById(catalogId) ?: throw NoSuchElementException("No catalog $catalogId") }

    /** The catalog holding a category, or null. */
    fun firstFor(categoryId: Long): Catalog? = instance.categoryData().getCategory(categoryId)?.catalog()
}
