package com.talrerel.osmose.core.datalayer.cached

import com.google.common.base.Optional
import com.google.common.collect.Maps
import com.google.common.collect.Sets
import com.talrerel.osmose.core.datalayer.BaseDataLayer
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.DataResult
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.PredefinedProject
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers

/**
 * A [PredefinedProjectData] looks for [PredefinedProject] objects from database and given collection of [Category]
 */
class PredefinedProjectData(instance: DataLayer) : BaseDataLayer(instance) {

    /**
     * Look for all [PredefinedProject] of a specific [Category] object
     *
     * @param category the [Category] for which [PredefinedProject] are requested
     * @return a [Flowable] of [PredefinedProject] corresponding to provided [Category].
     */
    fun predefinedProjectsOfCategory(category: Category): Flowable<PredefinedProject> =
            predefinedProjectsOfCategories(Sets.newHashSet<Category>(category))

    fun forCategory(category: Category): Flowable<PredefinedProject> = predefinedProjectsOfCategory(category)

    fun fromCategories(categories: Collection<Category>): Flowable<PredefinedProject> = predefinedProjectsOfCategories(categories)

    /**
     * Look for all [PredefinedProject] of a specific collection of [Category] objects
     *
     * @param categories the collection of [Category] for which [PredefinedProject] are requested
     * @return a [Flowable] of [PredefinedProject] corresponding to provided [Category].
     */
    fun predefinedProjectsOfCategories(categories: Collection<Category>): Flowable<PredefinedProject> {
        // Because of subscribeOn, the query runs on the computation scheduler. BUFFER keeps every
        // emitted project until the subscriber takes it.
        return Flowable.create<PredefinedProject>({ subscriber ->
            try {
                // Keyed by id, so categories with the same id collapse into one entry, and the
                // last one wins.
                val parentsMap = Maps.newHashMap<Long, Category>()
                for (category in categories) {
                    parentsMap[category.id()] = category
                }
                // An empty collection completes without any query and emits nothing.
                if (!categories.isEmpty()) {
                    // Sorting comes only from the first category's catalog.
                    val appDataParameters = categories.iterator().next().catalog().sorting().predefinedProjects
                    val dataLayer = instance.dataProvider.cached()
                    val result = dataLayer.predefinedProjectProvider().resultsFor(
                            Optional.of(parentsMap.keys), appDataParameters)
                    try {
                        // One temp object is reused for every row. Each field is overwritten per
                        // row, so no values carry over.
                        val tempData = PredefinedProject.PredefinedProjectTempData()
                        // Cancellation is checked before each row, so reading stops early once the
                        // subscriber cancels.
                        while (!subscriber.isCancelled && result.moveToNext()) {
                            subscriber.onNext(extractPredefinedProject(result, parentsMap, tempData))
                        }
                    } finally {
                        result.close()
                    }
                }
                // No completion is sent after cancellation.
                if (!subscriber.isCancelled) {
                    subscriber.onComplete()
                }
            } catch (e: Exception) {
                // Any exception, including one thrown by close, ends the stream with onError.
                subscriber.onError(e)
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.computation())
    }

    /**
     * Extracts a single predefined project from the current database row
     */
    private fun extractPredefinedProject(
            result: DataResult, parentsMap: Map<Long, Category>,
            data: PredefinedProject.PredefinedProjectTempData): PredefinedProject {
        // Column indexes 0 to 5 must follow the provider's column order.
        data.id = result.asLongOrZero(0)
        data.catalog = instance.catalogData().catalog(result.asLongOrZero(1))
        data.name = result.asStringOrEmpty(2)
        data.reference = result.asStringOrEmpty(3)
        data.position = result.asLongOrZero(4)
        // Absent when the row's parent id is not among the requested categories.
        data.parent = Optional.fromNullable(parentsMap[result.asLongOrZero(5)])
        data.projectFile = PartDocumentData.projectFileOf(data.id)
        val predefinedProject = PredefinedProject(data)
        // Added to the model cache before it is linked to its parent categories.
        DataLayer.modelCache().add(predefinedProject)
        return predefinedProject.processChildForParents(
                parentsMap) as PredefinedProject
    }

}
