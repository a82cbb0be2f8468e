package com.talrerel.osmose.core.configurator.loading

import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.app.wiring.Controller
import io.reactivex.disposables.Disposable

/**
 * Adds every configuration of every furniture to the report. The error callback reports a
 * converted message to the controller and does not advance the report.
 */
class FurnitureConfigurationLoader(private val report: CatalogReport) : () -> Disposable {

    override fun invoke(): Disposable {
        return DataLayer.furnitures()
            .all()
            .flatMap(
                l@ { furniture ->
                    val configurationData = DataLayer.configurationData()
                    val id = furniture.id()
                    // Configurations are fetched with parts included (true, withParts = true).
                    val configurations = configurationData.fromFurniture(id, true, withParts = true)
                    return@l configurations
                }
            )
            .subscribe(
                { configuration ->
                    CatalogReport.configurations(report).add(configuration)
                },

                { throwable ->
                    Controller.get().reportError(ErrorConverter.convert(throwable).message)
                },

                { CatalogReport.toNextItem(report) }
            )
    }
}
