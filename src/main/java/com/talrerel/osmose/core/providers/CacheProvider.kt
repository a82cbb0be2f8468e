/*
 * Gathers the providers of the cached server data behind one interface, so a caller holding it can
 * reach versions, catalogs, categories, furniture, collections, structures, accessories, options,
 * option items, predefined projects, server captures, user info and the location and zone
 * overrides. Each accessor only returns its provider and fixes no order among the others. commit
 * is the one call that changes state: by its own comment it ends a sync and post-processes the
 * cache, after which the cache counts as usable. A sync is therefore expected to finish by calling
 * commit once its data has been written through these providers.
 */
package com.talrerel.osmose.core.providers

import com.talrerel.osmose.core.datalayer.providers.cache.AccessoryProvider
import com.talrerel.osmose.core.datalayer.providers.cache.CatalogProvider
import com.talrerel.osmose.core.datalayer.providers.cache.CategoryProvider
import com.talrerel.osmose.core.datalayer.providers.cache.CollectionProvider
import com.talrerel.osmose.core.datalayer.providers.cache.FurnitureProvider
import com.talrerel.osmose.core.datalayer.providers.cache.OptionItemProvider
import com.talrerel.osmose.core.datalayer.providers.cache.OptionProvider
import com.talrerel.osmose.core.datalayer.providers.cache.PredefinedProjectProvider
import com.talrerel.osmose.core.datalayer.providers.cache.ServerCaptureProvider
import com.talrerel.osmose.core.datalayer.providers.cache.StructureProvider
import com.talrerel.osmose.core.datalayer.providers.cache.UserInfoProvider
import com.talrerel.osmose.core.datalayer.providers.cache.VersionProvider
import com.talrerel.osmose.core.datalayer.providers.cache.target.overrides.LocationOverrideProvider
import com.talrerel.osmose.core.datalayer.providers.cache.target.overrides.ZoneOverrideProvider

/**
 * Access to the providers of the cached (server) data.
 */
interface CacheProvider {
    fun versionProvider(): VersionProvider

    fun catalogProvider(): CatalogProvider

    fun categoryProvider(): CategoryProvider

    fun furnitureProvider(): FurnitureProvider

    fun collectionProvider(): CollectionProvider

    fun structureProvider(): StructureProvider

    fun accessoryProvider(): AccessoryProvider

    fun optionProvider(): OptionProvider

    fun optionItemProvider(): OptionItemProvider

    fun predefinedProjectProvider(): PredefinedProjectProvider

    fun serverCaptureProvider(): ServerCaptureProvider

    fun userInfoProvider(): UserInfoProvider

    fun locationOverrideProvider(): LocationOverrideProvider

    fun zoneOverrideProvider(): ZoneOverrideProvider

    /** Ends a sync: the cache is post-processed and usable. */
    fun commit()
}
