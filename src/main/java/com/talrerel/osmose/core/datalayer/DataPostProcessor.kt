/*
 * Runs provider post-processing as a Runnable task, so it can be handed to a thread or executor.
 * Each step reaches a table's provider through the DataLayer held by that table's data layer
 * object. Per-table steps run only when cached JSONs were used, while the catalog finish step and
 * the final commit always run.
 */
package com.talrerel.osmose.core.datalayer

import com.talrerel.osmose.core.datalayer.cached.ZoneLinkData

class DataPostProcessor constructor(private val instance: DataLayer) {
    /**
     * As an inner class, each task reads the enclosing processor's DataLayer, and the flag is
     * fixed at construction.
     */
    inner class PostProcessTask(private val usesCachedJsons: Boolean) : Runnable {
        override fun run() {
            // Without cached JSONs every table step is skipped, and only the finish and commit
            // below run.
            if (usesCachedJsons) {
                // Catalog handling is split: its cached-JSON step runs first, and its
                // finishPostProcess runs after every other table.
                instance
                    .catalogData()
                    .instance
                    .dataSource
                    .provider()
                    .catalogs()
                    .postProcessCachedJsons()
                // The remaining calls run in a fixed order, one per table, each on the provider
                // reached through that table's own data layer.
                instance
                    .furnitureData()
                    .instance
                    .dataSource
                    .provider()
                    .furnitures()
                    .rebuildIndexes()
                instance
                    .partData()
                    .instance
                    .dataSource
                    .provider()
                    .parts()
                    .postProcess()
                instance
                    .categoryData()
                    .instance
                    .dataSource
                    .provider()
                    .categories()
                    .rebuildIndexes()
                instance
                    .collectionData()
                    .instance
                    .dataSource
                    .provider()
                    .collections()
                    .rebuildIndexes()
                instance
                    .materialData()
                    .instance
                    .dataSource
                    .provider()
                    .materials()
                    .postProcess()
                instance
                    .textureData()
                    .instance
                    .dataSource
                    .provider()
                    .textures()
                    .postProcess()
                instance
                    .brandData()
                    .instance
                    .dataSource
                    .provider()
                    .brands()
                    .rebuildIndexes()
                instance
                    .optionData()
                    .instance
                    .dataSource
                    .provider()
                    .options()
                    .postProcess()
                instance
                    .configurationData()
                    .instance
                    .dataSource
                    .provider()
                    .configurations()
                    .postProcess()
                instance
                    .moduleData()
                    .instance
                    .dataSource
                    .provider()
                    .modules()
                    .postProcess()
                (instance.dataFor(DataLayer.Table.ZONE_LINKS) as ZoneLinkData)
                    .instance
                    .dataSource
                    .provider()
                    .zoneLinks()
                    .postProcess()
                // Zones run after zone links, which are fetched by table key and cast to
                // ZoneLinkData, so a different type in that slot throws ClassCastException.
                instance
                    .zoneData()
                    .instance
                    .dataSource
                    .provider()
                    .zones()
                    .postProcess()
            }
            // Runs whether or not cached JSONs were used, and after every table step when they
            // were.
            instance
                .catalogData()
                .instance
                .dataSource
                .provider()
                .catalogs()
                .finishPostProcess()
            // Commit on the DataLayer's own provider comes last, after every step above has
            // returned; an exception in any step skips it.
            instance
                .dataSource
                .provider()
                .commit()
        }
    }
}
