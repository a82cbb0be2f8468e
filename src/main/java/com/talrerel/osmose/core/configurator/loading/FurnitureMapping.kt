package com.talrerel.osmose.core.configurator.loading

import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.SingleSource
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.io.File

/**
 * The lines of a furniture in the report: its reference, name and count of possibilities (the
 * configurations its assembly's accessories give; none without an assembly), then, in the DETAILED
 * scope, one line per possibility with its accessories' references.
 */
internal class FurnitureMapper(private val loader: FurnitureMappingLoader) : Function<Furniture, SingleSource<List<String>>> {
    override fun apply(furniture: Furniture): SingleSource<List<String>> =
        DataLayer.configurationData().fromFurniture(furniture.id(), true, withParts = false)
            .map { configuration -> configuration.accessories().values.joinToString(",") { it.reference() } }
            .toList()
            .map { possibilities ->
                val lines = ArrayList<String>()
                lines.add(furniture.rawReference() + ";" + furniture.name() + ";" + possibilities.size)
                if (loader.scope == CatalogReport.ExportScope.DETAILED) {
                    possibilities.forEach { lines.add(";;" + it) }
                }
                lines as List<String>
            }
}

/** Writes the furnitures' lines as the report, under a header line. */
internal class FurnitureListHandler(private val loader: FurnitureMappingLoader) : Function<List<List<String>>, File> {
    override fun apply(lines: List<List<String>>): File =
        loader.report.write(listOf("reference;name;possibilities") + lines.flatten())
}

/** The report is written: the script goes on. */
internal class MappingSuccess(private val loader: FurnitureMappingLoader) : Consumer<File> {
    override fun accept(file: File) = CatalogReport.toNextItem(loader.report)
}

/** A furniture could not be mapped: the script ends. */
internal class MappingFailure(private val loader: FurnitureMappingLoader) : Consumer<Throwable> {
    override fun accept(error: Throwable) = CatalogReport.onScriptError(loader.report, error)
}
