package com.talrerel.osmose.core.datalayer.cached

import com.google.common.base.Optional
import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.google.common.collect.Lists
import com.talrerel.osmose.core.datalayer.BaseDataLayer
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.DataResult
import com.talrerel.osmose.core.datalayer.providers.cache.CategoryProvider
import com.talrerel.osmose.core.style.PhotoStyle
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.category.ParametricEntryPoint
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Category.CategoryTempData
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.schedulers.Schedulers
import com.talrerel.osmose.core.database.ApiRegistry as ProviderRegistry
import java.util.ArrayList
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException

/**
 * Class managing the Category data layer
 */
class CategoryData(instance: DataLayer) : BaseDataLayer(instance) {
    /**
     * Answers from hasDeepChildren keyed by category id, capped at 500 entries; the oldest entries
     * may be evicted and recomputed.
     */
    private val cachedCategoryContent: Cache<Long, Boolean> =
        CacheBuilder
            .newBuilder()
            .maximumSize(500)
            .build()

    override fun invalidate() {
        super.invalidate()

        // Drops cached deep-children answers so queries after invalidation see current content.
        cachedCategoryContent.invalidateAll()
    }

    /**
     * Looked up from the registry on every access, so a replaced provider is picked up without
     * rebuilding this object.
     */
    private val provider: CategoryProvider
        get() = ProviderRegistry.instance().categoryProvider()

    /**
     * Return the set of all main categories, based on the default catalog of the data layer
     *
     * @return Observable of main categories for this catalog
     */
    fun mainCategories(): Flowable<Category> = getCategoriesFromDb(
        DataLayer.catalogData().defaultCatalog(false),
        Optional.absent(),
        Optional.absent(),
        true
    ).subscribeOn(Schedulers.computation())

    /**
     * List the root categories of a catalog, with direct DB access.
     *
     * @param catalog Catalog
     * @return Observable of categories.
     */
    fun getRootCategories(catalog: Catalog): Flowable<Category> {
        // A parent id of -1 selects the root level of the catalog.
        return getCategoriesFromDb(
            catalog,
            Optional.absent(),
            Optional.of(-1L),
            false
        ).subscribeOn(Schedulers.computation()).onBackpressureBuffer()
    }

    /**
     * List the children of a specific category, with direct DB access. THis returns only one level of children.
     *
     * @param parent Parent.
     * @return Observable of categories.
     */
    fun listChildCategories(parent: Category): Flowable<Category> = getCategoriesFromDb(
        parent.catalog(), Optional.of(parent), Optional.of(parent.id()), false
    ).subscribeOn(Schedulers.computation()).onBackpressureBuffer()

    /** Each category of [categories] with its immediate children (see [fillOneCategoryLevel]). */
    fun withChildren(categories: Flowable<Category>): Flowable<Category> = fillOneCategoryLevel(categories)

    /**
     * Take an Observable of categories, and place into each category its immediate children
     *
     * @param categories Categories to be filled
     */
    private fun fillOneCategoryLevel(categories: Flowable<Category>): Flowable<Category> =
        categories.map { category: Category ->
            category.addCategoryChildren(
                getCategoriesFromDbNow(
                    category.catalog(),
                    Optional.of(category),
                    Optional.of(category.id()),
                    false
                )
            )
            // Returns the same instance it was given, now holding its direct children.
            category
        }.subscribeOn(Schedulers.computation())

    /**
     * Get a single category based on its id
     *
     * @param categoryId Id of the category to be retrieved
     * @return The category
     */
    operator fun get(categoryId: Long): Category? = getCategory(categoryId)

    fun getCategory(categoryId: Long): Category? {
        val cursor = provider.queryCategories(
            Optional.of(categoryId),
            Optional.absent(),
            Optional.absent(),
            Optional.absent(),
            Optional.absent(),
            false
        )
        // The cursor is closed even when extraction throws.
        try {
            return if (cursor.moveToNext()) {
                // includeEmpty is true here, so extractCategory always returns a present value and
                // get() cannot fail.
                extractCategory(cursor, CategoryTempData(), Optional.absent(), true).get()
            } else null
        } finally {
            cursor.close()
        }
    }

    /**
     * Get a single category based on its matching reference name
     *
     * @param categoryReference Reference name of the category to be retrieved
     * @return The category
     */
    fun getCategory(categoryReference: String): Category? {
        val cursor = provider.queryCategories(
            Optional.absent(),
            Optional.of(categoryReference),
            Optional.absent(),
            Optional.absent(),
            Optional.absent(),
            false
        )
        try {
            return if (cursor.moveToNext()) {
                extractCategory(cursor, CategoryTempData(), Optional.absent(), true).get()
            } else null
        } finally {
            cursor.close()
        }
    }

    /**
     * Get the category containing a given furniture.
     *
     * @param furnitureId Id of the furniture
     * @return Restored category
     */
    fun getCategoryOfFurniture(furnitureId: Long): Category? {
        val cursor = provider.queryCategories(
            Optional.absent(),
            Optional.absent(),
            Optional.absent(),
            Optional.absent(),
            Optional.of(furnitureId),
            false
        )
        try {
            return if (cursor.moveToNext()) {
                extractCategory(cursor, CategoryTempData(), Optional.absent(), true).get()
            } else null
        } finally {
            cursor.close()
        }
    }

    /**
     * The categories whose content a screen over [category] (the catalog's root when absent)
     * shows, in one list: the category itself when it holds items, else the categories holding
     * items under it.
     */
    fun listCategoriesTwoLevels(category: Optional<Category>, catalog: Catalog): Flowable<List<Category>> =
        allCategoriesFromParent(category, catalog).toList().toFlowable()

    /**
     * List the categories holding child items under a given parent, or under the root of the catalog when the parent is
     * absent. Categories without child items are descended into instead of being emitted.
     *
     * @param category Parent to be listed; might be absent
     * @param catalog  Catalog
     * @return Observable of categories.
     */
    fun allCategoriesFromParent(
        category: Optional<Category>,
        catalog: Catalog
    ): Flowable<Category> = Flowable.create(FlowableOnSubscribe<Category> { subscriber ->
        try {
            // A given parent that holds items is emitted on its own; its subcategories are not
            // listed.
            if (category.isPresent && category.get().hasChildItems()) {
                subscriber.onNext(category.get())
            } else {
                // Used as a stack. The last id pushed is queried first, so the walk is
                // depth-first.
                val visitStack = ArrayList<Long?>(20)
                // Parent of the categories listed under each id of visitStack, kept in step with it.
                val parentStack = ArrayList<Optional<Category>>(20)
                parentStack.add(category)

                if (category.isPresent) visitStack.add(category.get().id()) else {
                    visitStack.add(-1L)
                }

                // One holder is refilled for every row extracted during this walk.
                val temp = CategoryTempData()
                while ((!subscriber.isCancelled) && !visitStack.isEmpty()) {
                    // A null entry stands for the catalog root, the same as -1.
                    val parentId = visitStack.removeAt(visitStack.size - 1) ?: -1L
                    val parent = parentStack.removeAt(parentStack.size - 1)
                    val cursor = provider.queryCategories(
                        Optional.absent(),
                        Optional.absent(),
                        Optional.of(catalog),
                        Optional.of(parentId),
                        Optional.absent(),
                        false
                    )
                    try {
                        // Cancellation is checked per row as well as per query, so a long cursor
                        // stops early.
                        while ((!subscriber.isCancelled) && cursor.moveToNext()) {
                            val extracted = extractCategory(
                                cursor, temp, parent,
                                provider.includeEmptyCategories()
                            )
                            // Absent means the row was empty and empty categories are excluded.
                            if (extracted.isPresent) {
                                // Categories with items are emitted; those without are pushed so
                                // their own children are queried in a later pass.
                                if (extracted.get().hasChildItems()) {
                                    subscriber.onNext(extracted.get())
                                } else {
                                // Will be constructed by the next iteration
                                    visitStack.add(extracted.get().id())
                                    parentStack.add(Optional.of(extracted.get()))
                                }
                            }
                        }
                    } finally {
                        cursor.close()
                    }
                }
            }
            // No completion is sent to a subscriber that has already cancelled.
            if (!subscriber.isCancelled) {
                subscriber.onComplete()
            }
        } catch (e: Exception) {
            // Any failure, including from a query or a closed cursor, ends the stream with onError
            // rather than escaping the emitter.
            subscriber.onError(e)
        }
    }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.computation())

    /**
     * List the categories based on a given parent and a catalog. No scheduler, so please make sure you know what you are doing.
     *
     * @param catalog            Catalog, not null
     * @param parent             Parent category, might be absent
     * @param parentId           Parent id to be fetched, might be absent
     * @param onlyMainCategories True to list only the main categories, false otherwise
     * @return Observable of categories.
     */
    private fun getCategoriesFromDb(
        catalog: Catalog?, parent: Optional<Category>,
        parentId: Optional<Long>, onlyMainCategories: Boolean
    ): Flowable<Category> = Flowable.create<Category>({ subscriber ->
        try {
            // The full list is loaded before the first emission; cancelling only stops further
            // emissions.
            for (retrievedChild in getCategoriesFromDbNow(
                catalog, parent, parentId,
                onlyMainCategories
            )) {
                if (subscriber.isCancelled) break
                subscriber.onNext(retrievedChild)
            }
            // No completion is sent after cancellation.
            if (!subscriber.isCancelled) subscriber.onComplete()
        } catch (e: Exception) {
            subscriber.onError(e)
        }
    }, BackpressureStrategy.BUFFER)

    /**
     * Run one query for the categories of a catalog, synchronously.
     *
     * @param catalog            Catalog to be listed, not null
     * @param parent             Parent to be listed; might be absent
     * @param parentId           Parent to be listed; might be absent
     * @param onlyMainCategories True to list only the main categories, false otherwise
     * @return List of category's children
     */
    private fun getCategoriesFromDbNow(
        catalog: Catalog?,
        parent: Optional<Category>,
        parentId: Optional<Long>,
        onlyMainCategories: Boolean
    ): List<Category> {
        val categories = Lists.newArrayList<Category>()
        // A null catalog throws here. From getCategoriesFromDb this reaches the subscriber through
        // onError.
        val cursor = provider.queryCategories(
            Optional.absent(),
            Optional.absent(),
            Optional.of(catalog!!),
            parentId,
            Optional.absent(),
            onlyMainCategories
        )
        try {
            // One holder is refilled for every row of this query.
            val data = CategoryTempData()
            while (cursor.moveToNext()) {
                val extracted = extractCategory(
                    cursor, data, parent,
                    provider.includeEmptyCategories()
                )
                if (extracted.isPresent) {
                    categories.add(extracted.get())
                }
            }
        } finally {
            cursor.close()
        }
        return categories
    }

    /**
     * Check if a category has children; the deep check is lazily cached, and reset everytime the data layer is invalidated
     *
     * @param category Category to be checked
     * @return True if children exists, false otherwise
     */
    private fun hasChildren(category: Category): Boolean = category.hasChildItems()
            || hasDeepChildren(category.id())

    /**
     * Check if a category has children; the query is lazily cached, and reset everytime the data layer is invalidated
     *
     * @param categoryId Category to be checked
     * @return True if children exists, false otherwise
     */
    private fun hasDeepChildren(categoryId: Long): Boolean {
        return try {
            // Guava computes the value once per id and reuses it until eviction or invalidate().
            // The loader recurses into child ids, so one call may fill many entries.
            cachedCategoryContent.get(categoryId, Callable {
                val cursor = provider.queryChildren(categoryId)
                try {
                    while (cursor.moveToNext()) {
                        // A missing id reads as 0.
                        val childCategoryId = cursor.asLongOrZero(0)
                        // Columns 1 to 3 flag direct content, otherwise the child category is checked recursively
                        if (cursor.asBoolOrFalse(1) || cursor.asBoolOrFalse(2) || cursor.asBoolOrFalse(3)) return@Callable true
                        if (hasDeepChildren(childCategoryId)) return@Callable true
                    }
                } finally {
                    cursor.close()
                }
                // Only reached when no child row flags content and no descendant has any. A
                // category with no children is false.
                false
            })
        } catch (e: ExecutionException) {
            // Checked failures from the loader are rethrown unchecked. Unchecked ones reach the
            // caller as Guava's UncheckedExecutionException, which is not caught here.
            throw IllegalStateException(
                "Could not retrieve state of category children", e
            )
        }
    }

    private fun extractCategory(
        content: DataResult, data: CategoryTempData, parent: Optional<Category>,
        includeEmpty: Boolean
    ): Optional<Category> {
        // Column positions follow the provider's category query. Columns 3 to 6 are not read.
        data.id = content.asLongOrZero(0)
        data.parentId = content.asLongOrZero(1)
        data.name = content.asStringOrEmpty(2)
        data.isMainCategory = content.asBoolOrFalse(7)
        data.catalog = DataLayer.catalogData()
            .catalogById(
                content.asLongOrZero(8)
            )
        data.position = content.asLongOrZero(9)
        data.shortName = content.asStringOrEmpty(10)
        data.subtitle = content.asStringOrEmpty(11)
        val photoStyle = content.asStringOrEmpty(12)
        // A blank style means the category follows its parent's photo policy.
        data.photoStyle = if (photoStyle.isBlank()) PhotoStyle.PARENT_POLICY else PhotoStyle.fromValue(
            photoStyle
        )
        data.parametricEntryPoint = ParametricEntryPoint.fromValue(
            content.asStringOrEmpty(13)
        )
        data.childrenSorting = SortingOrder.fromValue(
            content.asStringOrEmpty(14)
        )
        data.url = content.asOptString(15)
        data.hasFurnitures = content.asBoolOrFalse(16)
        data.hasCaptures = content.asBoolOrFalse(17)
        data.hasPredefinedProjects = content.asBoolOrFalse(18)
        data.parent = parent
        val constructed = Category(data)
        // Registered before the emptiness filter, so categories that are then dropped are still
        // registered.
        DataLayer.modelRegistry()
            .register(
                constructed
            )
        // Short-circuits, so the deep-children query only runs when empty categories are excluded.
        return if (!includeEmpty && !hasChildren(constructed)) {
            Optional.absent()
        } else Optional.of(constructed)
    }
}
