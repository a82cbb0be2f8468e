/*
 * Adjusts a category child according to how many parent categories it was found under.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.CategoryChild

internal fun <T : CategoryChild> T.processChildForParents(parentIds: Map<Long, Category>): T =
    this.apply {
        // Zero or several parents call disableParentSorting; a single parent skips it. The
        // receiver itself is returned.
        if (parentIds.size != 1) disableParentSorting()
    }
