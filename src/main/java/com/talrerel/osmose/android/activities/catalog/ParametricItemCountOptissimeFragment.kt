/*
 * Lets the user pick one of two door sizes for a parametric catalog item, and turns that choice
 * into item count and item width values in the shared parametric data. When the view is created,
 * each radio button gets a label built from a size read from the item's parametric configuration
 * and a count derived from that size and the stored WIDTH, and the minimum button is checked.
 * Before validation, the checked button is read back and both integers are stored, or set absent
 * when nothing is checked. When the selection is empty, the category's displayable furnitures are
 * loaded and the first one is opened.
 */
package com.talrerel.osmose.android.activities.catalog

import android.os.Bundle
import android.support.v7.widget.AppCompatRadioButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import com.google.common.base.Optional
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogControllerParametric
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.cached.FurnitureData
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ParametricConfiguration
import java.math.BigDecimal

class ParametricItemCountOptissimeFragment : ParametricFragment() {
    override fun getTitle(): String {
        return getString(R.string.door_count_choose)
    }

    /**
     * Empty: this step adds no attribute values, only the integer options below.
     */
    override fun getAttributeCriteria(): Array<CatalogControllerParametric.AttributeSelection.AttributeValue> {
        return arrayOf()
    }

    /**
     * These are the same two integers that prepareValidation writes.
     */
    override fun getOptionCriteria(): Array<CatalogControllerParametric.AttributeSelection.Integers> {
        return arrayOf(
            CatalogControllerParametric.AttributeSelection.Integers.ITEM_COUNT,
            CatalogControllerParametric.AttributeSelection.Integers.ITEM_WIDTH
        )
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_parametric_optissimeitemcount
    }

    /**
     * Created once with the fragment. bindViews fills its view fields and unbindViews clears them,
     * so they are null outside the view's lifetime.
     */
    private val itemCountView = ParametricItemCountView()

    override fun getViews(): ParametricViews = itemCountView

    /**
     * The !! reads assume the views have been bound by the time super.onCreateView returns, and
     * they throw if the layout lacks them. Checking the minimum button gives a default selection.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val result = super.onCreateView(inflater, container, savedInstanceState)
        updateButtonText(itemCountView.minRadio!!)
        updateButtonText(itemCountView.maxRadio!!)
        itemCountView.itemCountRadioGroup!!.check(itemCountView.minRadio!!.id)
        return result
    }

    /**
     * The label holds the door count and the size truncated by toInt, so a size of 90.7 shows as
     * 90.
     */
    private fun updateButtonText(button: RadioButton) {
        button.text = getString(
            R.string.door_count_optissime_number_of_doors,
            numberOfDoors(button),
            doorSize(button).toInt()
        )
    }

    /**
     * The count depends on the button's size and on the WIDTH already held in parametric data. The
     * .get() call throws if WIDTH is absent, so it must be set before this runs.
     */
    private fun numberOfDoors(button: RadioButton): Int {
        return ParametricConfiguration.optissimeNumberOfDoorsFor(
            doorSize(button),
            controller.parametricController().parametricData()
                .bigDecimal(CatalogControllerParametric.AttributeSelection.AttributeValue.WIDTH).get()
        )
    }

    /**
     * Maps a button id to the configuration's max or min size. Any other id throws, and get()
     * throws if the catalog item has no parametric configuration.
     */
    private fun doorSize(button: RadioButton): BigDecimal {
        return when (button.id) {
            R.id.fragment_parametric_optissime_radio_max -> catalogItem.parametricConfiguration().get().optissimeDoorSizeMax
            R.id.fragment_parametric_optissime_radio_min -> catalogItem.parametricConfiguration().get().optissimeDoorSizeMin
            else -> throw IllegalArgumentException("Unsupported radio button id !")
        }
    }

    /**
     * Empty: invalid values are not shown back in this view.
     */
    override fun applySelection(invalidBigDecimals: Set<CatalogControllerParametric.AttributeSelection.AttributeValue>, invalidIntegers: Set<CatalogControllerParametric.AttributeSelection.Integers>) {}

    override fun prepareValidation() {
        var width = Optional.absent<Int>()
        var count = Optional.absent<Int>()
        // findViewById returns null when checkedRadioButtonId is -1, which means nothing is
        // checked. In that case both values stay absent.
        val textView = itemCountView.itemCountRadioGroup!!.findViewById<RadioButton>(itemCountView.itemCountRadioGroup!!.checkedRadioButtonId)
        if (textView != null) {
            width = Optional.of(doorSize(textView).toInt())
            count = Optional.of(numberOfDoors(textView))
        }
        // Both integers are written from the same button, so count and width always match each
        // other.
        controller.parametricController().parametricData().setInteger(CatalogControllerParametric.AttributeSelection.Integers.ITEM_COUNT, count)
        controller.parametricController().parametricData().setInteger(CatalogControllerParametric.AttributeSelection.Integers.ITEM_WIDTH, width)
    }

    // Loads the displayable furnitures of the category and opens the first one
    override fun onEmptySelection() {
        // The subscription is registered in disposables under the key optissime_furniture. Load
        // failures are converted by ErrorConverter and shown through activityInterface.
        disposables.register("optissime_furniture") {
            DataLayer.furnitures().forCategory(
                catalogItem.category().get(),
                Optional.absent<ParametricInformation>(),
                FurnitureData.DisplayableRule.ONLY_DISPLAYABLE,
                FurnitureData.RoomRule.EXCLUDE_ROOMS
            ).toList().subscribe(
                    io.reactivex.functions.Consumer<List<Furniture>> { furnitures ->
                        val furniture = furnitures.firstOrNull()
                        // An empty list opens nothing.
                        if (furniture != null) {
                            controller.openFurniture(furniture, true)
                        }
                    },
                    io.reactivex.functions.Consumer<Throwable> { activityInterface().showError(ErrorConverter.convert(it).error) }
                )
        }
    }

    override fun getButtonText(): String {
        return getString(R.string.see_in_3d)
    }

    /**
     * Holds the radio group and the two buttons that this layout adds to the base ParametricViews.
     */
    private class ParametricItemCountView : ParametricViews() {
        var itemCountRadioGroup: RadioGroup? = null
        var maxRadio: AppCompatRadioButton? = null
        var minRadio: AppCompatRadioButton? = null

        override fun bindViews(parent: View, bundle: Bundle?) {
            super.bindViews(parent, bundle)
            itemCountRadioGroup = parent.findViewById<RadioGroup>(R.id.fragment_parametric_optissime_radiogroup)
            minRadio = parent.findViewById<AppCompatRadioButton>(R.id.fragment_parametric_optissime_radio_min)
            maxRadio = parent.findViewById<AppCompatRadioButton>(R.id.fragment_parametric_optissime_radio_max)
        }

        /**
         * Nulling the fields drops the references to the released view hierarchy.
         */
        override fun unbindViews() {
            super.unbindViews()
            itemCountRadioGroup = null
            minRadio = null
            maxRadio = null
        }
    }

    companion object {
        /**
         * Builds the fragment with the argument bundle that createArguments makes for the catalog
         * item and the target controller.
         */
        @JvmStatic
        fun newInstance(catalogItem: CatalogItem, targetController: BaseController.ControllerInstanceKey): ParametricItemCountOptissimeFragment {
            val arguments = createArguments(catalogItem, targetController)
            val fragment = ParametricItemCountOptissimeFragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}
