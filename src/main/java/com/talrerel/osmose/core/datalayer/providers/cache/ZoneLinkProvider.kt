package com.talrerel.osmose.core.datalayer.providers.cache

/**
 * Type for the objects that can handle ZoneLinks
 */
interface ZoneLinkProvider {
    /**
     * Removes from the database all the zone links
     * that are no longer used.
     */
    fun deleteUnusedZoneLinks()
}
