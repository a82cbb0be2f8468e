package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content

import com.talrerel.osmose.android.activities.chooser.content.ChooserBaseFragment
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ConfigurationType
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem

/**
 * A chooser screen of the configurator's navigation (categories of a section): its list runs in
 * one row when the chooser is docked in mini mode, it is cleared while new sections load, and it
 * shows as selected the items the configuration holds, as the configurator's helper finds them.
 */
abstract class Chooser_Base(controllerInstanceKey: BaseController.ControllerInstanceKey) :
    ChooserBaseFragment(controllerInstanceKey) {

    /** The list runs in one row (the chooser docked beside the 3D view, mini layout). */
    protected val isHorizontal: Boolean
        get() = resources.getBoolean(R.bool.part_chooser_mini_content)

    /** The builder of the list: setting it builds the list (the previous one is released). */
    protected var recyclerBuilder: RecyclerBuilder? = null
        // BaseFragment.setRecyclerBuilder (same work) holds the JVM name of the setter.
        @JvmName("assignRecyclerBuilder") set(value) {
            field = value
            if (value != null) setupRecycler(value)
        }

    /** Empties the list while new sections load. */
    abstract fun clearList()

    /** The items shown are stale: they are drawn again. */
    abstract fun invalidateItems()

    /** Shows [items] (those the configuration holds) as selected. */
    abstract fun refreshPartSelection(items: MutableList<out PartChooserItem>)

    override fun startLoading() {
        clearList()
        super.startLoading()
    }

    override fun onItemsReady() {
        invalidateItems()
        super.onItemsReady()
    }

    /** The selection follows the configuration: the helper finds which items of the sections it holds. */
    override fun refreshPartSelection() {
        super.refreshPartSelection()
        val controller = chooserController ?: return
        val sections = controller.data.sections
        val chooserConfiguration = sections.firstOrNull()?.chooserConfiguration ?: return
        val helper = Controller.configurator().helper()
        val configuration = controller.configuration()
        val items = when (chooserConfiguration.configurationType) {
            ConfigurationType.SHADES -> helper.selectedShades(chooserConfiguration, configuration, sections)
            ConfigurationType.ACCESSORIES -> helper.selectedAccessories(chooserConfiguration, configuration, sections)
            ConfigurationType.THEMES -> helper.selectedThemes(sections)
        }
        refreshPartSelection(items.toMutableList())
    }
}
