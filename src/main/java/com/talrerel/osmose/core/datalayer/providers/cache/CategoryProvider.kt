package com.talrerel.osmose.core.datalayer.providers.cache

import com.google.common.base.Optional
import com.talrerel.osmose.core.datalayer.DataResult
import com.talrerel.osmose.core.model.objects.server.Catalog

/**
 * Type for the objects that can provide categories.
 */
interface CategoryProvider {
    /**
     * Categories matching every given filter. Columns: 0 id, 1 parent id, 2 name, 3 reference,
     * 4 description, 5 image, 6 color, 7 main category, 8 catalog id, 9 position, 10 short name,
     * 11 subtitle, 12 photo style, 13 parametric entry point, 14 children sorting, 15 url,
     * 16 has furnitures, 17 has captures, 18 has predefined projects.
     *
     * @param categoryId         one category
     * @param categoryReference  one category, by reference
     * @param catalog            categories of a catalog
     * @param parentId           children of a category (-1: root of the catalog)
     * @param furnitureId        the category holding a furniture
     * @param onlyMainCategories only the main categories
     */
    fun queryCategories(
        categoryId: Optional<Long>,
        categoryReference: Optional<String>,
        catalog: Optional<Catalog>,
        parentId: Optional<Long>,
        furnitureId: Optional<Long>,
        onlyMainCategories: Boolean
    ): DataResult

    /**
     * Direct children of a category. Columns: 0 id, 1 has furnitures, 2 has captures, 3 has
     * predefined projects.
     */
    fun queryChildren(categoryId: Long): DataResult

    /** True if categories without content are listed too. */
    fun includeEmptyCategories(): Boolean
}
