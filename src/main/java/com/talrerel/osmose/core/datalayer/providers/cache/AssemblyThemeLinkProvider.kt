package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.datalayer.DataResult

/**
 * Type for the objects that can handle/retrieve the assembly theme links.
 */
interface AssemblyThemeLinkProvider {
    fun resultFor(themeId: Long): DataResult

    /**
     * Removes from the database all the links
     * that are no longer used.
     */
    fun deleteUnusedAssemblyThemeLinks()
}
