/*
 * Checks that a chooser item loaded through the configurator's helper replaces the configuration's
 * shade on the same zone. The configuration first shows shade 1; the helper then loads shade 2 for
 * the front section. Afterwards only shade 2 remains, and it is the theme's item on target 11.
 */
package com.talrerel.osmose.core.configurator

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.server.Shade
import org.junit.Assert.assertEquals
import org.junit.Test

/** A shade chosen through the configurator's helper takes the place of the configuration's shade on its zone. */
class ConfiguratorHelperImplTest {
    /**
     * Both shades and the section use this relationship, target "front" with compatibility (3,
     * 11), so they compete for the same zone.
     */
    private fun frontZone() = PartInstance.from(
        Optional.absent(),
        PartInstance.PartLocation(0L, -1L, PartInstance.PartTarget.from(listOf("front"))),
        PartInstance.PartCompatibility(3L, 11L),
    )

    private fun shade(id: Long, name: String) = Shade(Shade.ShadeTempData().also {
        it.id = id
        it.name = name
        it.relationship = frontZone()
    })

    @Test
    fun chosenShadeIsAppliedToTheConfiguration() {
        val configuration = Configuration()
        configuration.storeDisplayedShade(shade(1L, "Oak"))
        val helper = ConfiguratorControllerImpl().helper()
        val section = ConfiguratorHelper.ChooserSection(0, listOf(frontZone()), "Front", Optional.absent(), true)

        helper.loadItem(PartChooserItem(0, shade(2L, "Walnut"), Optional.absent()), listOf(section), configuration)

        // A single id, 2, shows that shade 1 was replaced, not kept alongside the new one.
        assertEquals(listOf(2L), configuration.shades().values.map { it.id() })
        // Target 11 is the second value of the zone's compatibility.
        assertEquals(2L, configuration.themeInstance().itemOnTarget(11L).get().id())
    }
}
