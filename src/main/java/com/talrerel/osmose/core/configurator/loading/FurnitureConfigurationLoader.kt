/*
 * Streams each furniture's configurations, requested with parts, into the report's configuration
 * list.
 */
package com.talrerel.osmose.core.configurator.loading

import com.talrerel.osmose.core.datalayer.DataLayer
import io.reactivex.disposables.Disposable

/**
 * Adds every configuration of every furniture to the report. A failure ends the script and is
 * reported ([CatalogReport.onScriptError]).
 */
class FurnitureConfigurationLoader(private val report: CatalogReport) : () -> Disposable {

    override fun invoke(): Disposable {
        // flatMap merges the per-furniture streams, so configurations can arrive interleaved
        // rather than grouped by furniture; toNextItem runs only after every stream completes.
        return DataLayer.furnitures()
            .all()
            .flatMap(
                l@ { furniture ->
                    val configurationData = DataLayer.configurationData()
                    val id = furniture.id()
                    // One request is made per furniture, and its whole result stream is passed on
                    // unchanged.
                    val configurations = configurationData.fromFurniture(id, true, withParts = true)
                    return@l configurations
                }
            )
            .subscribe(
                { configuration ->
                    CatalogReport.configurations(report).add(configuration)
                },

                { throwable -> CatalogReport.onScriptError(report, throwable) },

                { CatalogReport.toNextItem(report) }
            )
    }
}
