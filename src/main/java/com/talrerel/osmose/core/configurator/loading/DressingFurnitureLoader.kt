/*
 * Collects dressing themes per furniture into the report. Each furniture with a dressing id gets
 * an empty theme list. Its configuration is then loaded and its themes streamed. Themes not yet
 * stored are appended, and a furniture whose list stays empty is removed. Completion calls
 * toNextItem and an error calls onScriptError.
 */
package com.talrerel.osmose.core.configurator.loading

import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.controller.utils.CaptureHelper
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.functions.Predicate
import io.reactivex.disposables.Disposable

class DressingFurnitureLoader(private val report: CatalogReport) : () -> Disposable {

    override fun invoke(): Disposable {
        // Furnitures without a dressing id are skipped and never enter the report.
        val hasDressing = Predicate<Furniture> { furniture -> furniture.dressingId.isPresent }
        // With delayErrors false and maxConcurrency Int.MAX_VALUE, every furniture's inner load
        // may run at once, and the first failure cancels the rest.
        return DataLayer.furnitures()
            .all()
            .filter(hasDressing)

            .map(
                { furniture ->
                    val map = CatalogReport.furnitureToThemes(report)
                    // The empty list must be in the map before themes are streamed, because adding
                    // a theme dereferences that entry with !!.
                    val list = Lists.newArrayList<PartChooserItem>()
                    map.put(furniture, list)
                    CatalogReport.furnitures(report).add(furniture)
                    furniture

                }
            )

            .flatMapCompletable(
                { furniture ->
                    val configurationData = DataLayer.configurationData()
                    val id = furniture.id()
                    val configuration = configurationData.fromFurnitureSynchrone(id, Optional.absent<ParametricInformation>())
                    val identifier = CaptureHelper.furnitureFolder(furniture).toString()
                    val optional = Optional.of(identifier)
                    // These are the references stored under this furniture's capture folder name;
                    // a theme whose id is among them is not offered again.
                    val references = CatalogReport.storedReferences(report, optional)
                    // The map is kept only for its side effect; toList().ignoreElement() just
                    // waits until every theme has been seen before the cleanup runs.
                    DataLayer.themes()
                        .dressingThemes(configuration, ShadeSearch.ShadeSearchOutput.empty())
                        .map { theme ->
                            if (!references.contains(theme.id())) {
                                CatalogReport.furnitureToThemes(report)[furniture]!!.add(PartChooserItem(0, theme))
                            }
                            true
                        }
                        .toList()
                        .ignoreElement()
                        .andThen(
                            io.reactivex.Completable.fromRunnable(
                                Runnable {
                                    // Example: a furniture with three themes, all three already in
                                    // the stored references, keeps an empty list and is dropped
                                    // from both the map and the furniture list.
                                    val themes = CatalogReport
                                        .furnitureToThemes(report)[furniture]
                                    // Drop furnitures that ended up without any dressing theme
                                    if (themes == null || themes.isEmpty()) {
                                        CatalogReport.furnitureToThemes(report).remove(furniture)
                                        CatalogReport.furnitures(report).remove(furniture)
                                    }
                                }
                            )
                        )
                },

                false, Int.MAX_VALUE
            )

            .subscribe(
                { CatalogReport.toNextItem(report) },
                { e ->
                    CatalogReport.onScriptError(report, e)
                }
            )
    }
}
