package com.talrerel.osmose.core.datalayer.cached

import com.talrerel.osmose.core.datalayer.BaseDataLayer
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.DataResult
import com.talrerel.osmose.core.datalayer.providers.cache.target.overrides.LocationOverrideProvider
import com.talrerel.osmose.core.datalayer.providers.cache.target.overrides.ZoneOverrideProvider
import com.talrerel.osmose.core.tools.Pair
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.TargetOverrider
import com.talrerel.osmose.core.model.objects.server.BaseTargetOverride

class TargetOverrideData(instance: DataLayer) :
    BaseDataLayer(instance) {

    private val accessoryOverrideProvider: LocationOverrideProvider
        get() = instance.dataProvider.cached().locationOverrideProvider()

    private val shadeOverrideProvider: ZoneOverrideProvider
        get() = instance.dataProvider.cached().zoneOverrideProvider()

    /**
     * Fills the accessory and shade overrides of the specified targets, keyed by identifier.
     */
    internal fun fill(isForFurnitures: Boolean, targetsById: Map<Long, List<TargetOverrider>>) {
        val ids = targetsById.keys
        // This chooses which target column the override rows are matched on, for both providers.
        val targetColumnName = if (isForFurnitures) "furniture" else "accessory"
        fillTargets(
            Modifiable.ModifiableType.ACCESSORIES, targetsById,
            accessoryOverrideProvider.databaseResultFor(targetColumnName, ids)
        )
        fillTargets(
            Modifiable.ModifiableType.SHADES, targetsById,
            shadeOverrideProvider.databaseResultFor(targetColumnName, ids)
        )
    }

    /**
     * Fills the overrides of the specified targets with the specified `data`.
     *
     * @param modifiableType
     * The type of the modifiables to possibly override the targets with.
     * @param targetsById
     * The targets to override, by identifier.
     * @param data
     * THe modifiable targets override data.
     */
    private fun fillTargets(
        modifiableType: Modifiable.ModifiableType,
        targetsById: Map<Long, List<TargetOverrider>>,
        data: DataResult
    ) = data.use {
        // A single temp object is reused for every row. Name and guidance are overwritten on each
        // row, so no values carry over from the previous one.
        val formatter = BaseTargetOverride.BaseTargetOverrideTemp()
        while (it.moveToNext()) {
            // Rows whose target id is not in the map are skipped. A null id reads as 0.
            val targetOverriders = targetsById[it.asLongOrZero(0)] ?: continue
            // The key includes the type so that accessory and shade overrides with equal item ids
            // stay distinct. A later row with the same key replaces the earlier one.
            val itemKey = Pair(modifiableType, it.asLongOrZero(1))
            formatter.name = it.asStringOrNull(2)
            formatter.guidance = it.asStringOrNull(3)
            val override = BaseTargetOverride(formatter)
            for (target in targetOverriders) {

                // All targets sharing this id get the same override instance.
                target.targetOverrides()[itemKey] = override
            }
        }
    }
}
