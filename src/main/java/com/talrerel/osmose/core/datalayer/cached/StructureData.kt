package com.talrerel.osmose.core.datalayer.cached

import com.talrerel.osmose.core.datalayer.BaseDataLayer
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.utils.FillMode
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.Structure

class StructureData(instance: DataLayer) :
    BaseDataLayer(instance) {

    /**
     * Reads the structure of the specified furniture from the database.
     *
     * @return The structure, or `null` if none was found.
     */
    fun getStructureInstantly(furniture: Furniture): Structure? = with(instance.dataProvider.cached().structureProvider().resultFor(furniture.structureId)) {
        // The cursor is closed in every path, including the early null return and any failing
        // column read.
        try {
            // Only the first row is read. If there is no row, the result is null rather than an
            // empty structure.
            return if (!moveToNext()) {
                null
            } else {
                val data = Structure.StructureTempData()
                // Indices 0 to 12 follow the provider's column order. Missing values read as zero,
                // empty or false.
                data.id = asLongOrZero(0)
                data.name = asStringOrEmpty(1)
                data.price = asBigDecimalOrZero(2)
                data.catalogId = asIntOrZero(3)
                data.reference = asStringOrEmpty(4)
                data.surface = asBigDecimalOrZero(5)
                // A blank style means DEACTIVATED and is never passed to fromValue.
                data.shadeOpacityStyle = asStringOrEmpty(6).let { if (it.isBlank()) ShadeOpacityStyle.DEACTIVATED else ShadeOpacityStyle.fromValue(it) }
                data.shadeRotationStyle = asStringOrEmpty(7).let { if (it.isBlank()) ShadeRotationStyle.DEACTIVATED else ShadeRotationStyle.fromValue(it) }
                data.isRoom = asBoolOrFalse(8)
                data.support = Structure.supportFromDBFlag(asIntOrZero(9))
                data.transformations = asIntOrZero(10)
                data.isShelf = asBoolOrFalse(11)
                data.needsShelf = asBoolOrFalse(12)
                Structure(data)
            }
        } finally {
            close()
        }
    }

    /**
     * Fills the content of the specified `structures`
     * depending on the specified `fillMode`.
     *
     * @param structures
     * The structures to fill.
     * @param associatedCatalog
     * The catalog associated to all the specified structures.
     * @param fillMode
     * The [FillMode] to apply to this filling.
     */
    fun fillExtraData(structures: Collection<Structure>, associatedCatalog: Catalog, fillMode: FillMode) {
        // Each flag is checked on its own. When both are set, other data is filled before
        // construction data.
        if (fillMode.fillOther) {
            DataLayer.otherData().fill(structures)
        }
        if (fillMode.fillConstructionData) {
            fillConstructionData(structures, associatedCatalog)
        }
    }

    /**
     * Fills the specified structures contruction data.
     *
     * @param structures
     * The structures to use for this fill.
     * @param associatedCatalog
     * This structure catalog.
     */
    fun fillConstructionData(structures: Collection<Structure>, associatedCatalog: Catalog) {
        instance.componentData().fill(structures, associatedCatalog)
        instance.partData().fill(structures, associatedCatalog)
    }

}
