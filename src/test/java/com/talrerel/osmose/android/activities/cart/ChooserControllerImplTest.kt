/*
 * Checks that a shades chooser controller, once given a helper, a chooser configuration and a
 * configuration through onResultsLoaded, passes a selected item to the helper's loadItem together
 * with the chooser's sections and that configuration, and shows the item's name as the current
 * selection. A dynamic proxy stands in for ConfiguratorHelper and records the arguments of each
 * loadItem call, so the test can check them by position.
 */
package com.talrerel.osmose.android.activities.cart

import com.google.common.base.Optional
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey
import com.talrerel.osmose.core.configurator.ConfiguratorHelper
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

/** A shade chosen in the shades chooser is loaded onto the chooser's configuration, in the chooser's sections. */
@RunWith(RobolectricTestRunner::class)
class ChooserControllerImplTest {
    @Test
    fun choosingAShadeLoadsItOntoTheConfigurationInTheChooserSections() {
        // Each entry is the argument list of one loadItem call, in call order: index 0 is the
        // item, 1 the sections and 2 the configuration.
        val loads = ArrayList<List<Any?>>()
        val helper = Proxy.newProxyInstance(
            ConfiguratorHelper::class.java.classLoader, arrayOf(ConfiguratorHelper::class.java)
        ) { _, method, args ->
            if (method.name == "loadItem") loads.add(args.toList())
            // Every proxied call returns null, so a helper method with a primitive return type
            // would throw here, since the proxy cannot unbox null.
            null
        } as ConfiguratorHelper
        val sections = listOf(ConfiguratorHelper.ChooserSection(1, emptyList(), "Front", Optional.absent(), false))
        val chooserConfiguration = ConfiguratorHelper.ChooserConfiguration.from(
            ConfiguratorHelper.ConfigurationType.SHADES, ConfiguratorHelper.PartLoadingInfo(), sections
        )
        val configuration = Configuration()
        val controller = ChooserControllerImpl(ControllerInstanceKey.CHOOSER_SHADES)
        // onResultsLoaded supplies the helper, sections and configuration that the later selection
        // is checked against.
        controller.onResultsLoaded(
            helper, chooserConfiguration, configuration, ConfiguratorHelper.ChooserResults(emptyList(), emptyList())
        )

        val oak = PartChooserItem(1, "Oak")
        controller.onItemSelected(oak)

        // Exactly one call, so a single selection must not load the item twice.
        assertEquals(1, loads.size)
        assertSame(oak, loads[0][0])
        assertEquals(sections, loads[0][1])
        assertSame(configuration, loads[0][2])
        assertEquals(Optional.of("Oak"), controller.data.currentSelectionDisplay)
    }
}
