/*
 * Checks that storing a displayed shade on a zone that already holds one drops that shade while
 * the others keep their place, both in shades() and in shadesByParentId(). The helper builds
 * shades that differ only in id, parent and zone.
 */
package com.talrerel.osmose.core.model.objects.runtime

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.server.Shade
import org.junit.Assert.assertEquals
import org.junit.Test

class ConfigurationTest {

    private fun shade(id: Long, parentId: Long, zoneId: Long): Shade {
        val data = Shade.ShadeTempData()
        data.id = id
        data.relationship = PartInstance.from(
            Optional.absent(),
            PartInstance.PartLocation(1L, parentId, PartInstance.PartTarget.from(listOf("m$zoneId"))),
            PartInstance.PartCompatibility(3L, zoneId)
        )
        return Shade(data)
    }

    @Test
    fun aShadeStoredOnAZoneReplacesTheOneThereAndKeepsTheOthers() {
        val configuration = Configuration()
        configuration.storeDisplayedShade(shade(1L, -1L, 9L))
        configuration.storeDisplayedShade(shade(2L, -1L, 10L))
        // Shade 3 lands on zone 9, held by shade 1, so ids 2 then 3 remain.
        configuration.storeDisplayedShade(shade(3L, -1L, 9L))

        assertEquals(listOf(2L, 3L), configuration.shades().values.map { it.id() })
        assertEquals(listOf(2L, 3L), configuration.shadesByParentId()[-1L]!!.map { it.id() })
    }
}
