/*
 * Builds the door-count step for a parametric catalog item: a grid of buttons, one for each count
 * the configuration allows for the selected width. The static doorCount is reset to the middle of
 * that range on each view creation and seeds ITEM_COUNT when none is selected. A click writes the
 * chosen count straight into the controller's selection and updates which button is activated, so
 * prepareValidation and applySelection have nothing to do. onEmptySelection completes the item.
 */
package com.talrerel.osmose.android.activities.catalog;

import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.talrerel.osmose.android.interfaces.controllers.BaseController;
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogControllerParametric;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem;
import com.talrerel.osmose.android.medley.R;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;

public final class ParametricItemCountFragment extends ParametricFragment {

    private final ParametricItemCountFragment.Views views = new ParametricItemCountFragment.Views();
    /**
     * Static and shared by all instances; it is overwritten in onCreateView and onCountClick and
     * is the fallback in updateSelection.
     */
    private static int doorCount = 1;

    public static ParametricItemCountFragment newInstance(final CatalogItem catalogItem, final BaseController.ControllerInstanceKey key) {
        final ParametricItemCountFragment fragment = new ParametricItemCountFragment();
        fragment.setArguments(createArguments(catalogItem, key));
        return fragment;
    }

    @Override
    protected final Views getViews() {
        return this.views;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View inflated = super.onCreateView(inflater, container, savedInstanceState);

        final int columnsRes;
        // The column count comes from an integer resource picked by display mode; any mode other
        // than DRAWER or VISUALIZATION uses the fullscreen value.
        switch(this.controller.getDisplayMode()) {
            case DRAWER:
                columnsRes = R.integer.parametric_itemcount_columns_drawer;
                break;

            case VISUALIZATION:
                columnsRes = R.integer.parametric_itemcount_columns_configurator;
                break;

            default:
                columnsRes = R.integer.parametric_itemcount_columns_fullscreen;
                break;
        }
        this.views.grid.setColumnCount(this.getResources().getInteger(columnsRes));

        // Requires a width already in the selection, because Guava's Optional.get throws
        // IllegalStateException when the value is absent.
        final BigDecimal width = this.controller.getCatalogController().getSelection().get(CatalogControllerParametric.AttributeSelection.AttributeValue.WIDTH).get();
        final int min = this.catalogItem.parametricConfiguration.get().minimumDoorCountFor(width);
        final int max = this.catalogItem.parametricConfiguration.get().maximumDoorCountFor(width);

        // Default to the middle of the allowed range
        doorCount = (min + max) / 2;

        // An existing ITEM_COUNT is kept, so returning to this step still shows the earlier
        // choice, even if it lies outside the new range.
        if(!this.controller.getCatalogController().getSelection().get(CatalogControllerParametric.AttributeSelection.Integers.ITEM_COUNT).isPresent()) {
            this.controller.getCatalogController().getSelection().put(CatalogControllerParametric.AttributeSelection.Integers.ITEM_COUNT, Optional.of(doorCount));
        }

        // One button for each count from min to max inclusive; when min is greater than max, no
        // buttons are added.
        for(int i = min; i <= max; i++) {
            final View itemLayout = inflater.inflate(R.layout.item_parametric_itemcount_button, this.views.grid, false);
            final Button button = itemLayout.findViewById(R.id.item_parametric_itemcount_button);

            button.setText(String.valueOf(i));
            // The loop variable is copied into an effectively final local so the click lambda can
            // capture it.
            final int count = i;
            button.setOnClickListener(v -> onCountClick(count, v));

            final GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(itemLayout.getLayoutParams());
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED);
            layoutParams.rowSpec = GridLayout.spec(GridLayout.UNDEFINED);
            layoutParams.setGravity(android.view.Gravity.FILL_HORIZONTAL);
            this.views.grid.addView(itemLayout, layoutParams);

            // Buttons are keyed by their count so updateSelection can activate the matching one.
            this.views.buttons.put(i, button);
        }

        this.updateSelection();

        return inflated;
    }

    @Override
    final String getButtonText() {
        // The label follows the item's end action; any other action throws, and endAction.get()
        // itself throws if the value is absent.
        switch(this.catalogItem.endAction.get()) {
            case ADD_TO_CART:
                return this.getString(R.string.cart_add_button);

            case DISPLAY_CATEGORY:
                return this.getString(R.string.next);

            case VISUALIZE:
                return this.getString(R.string.see_in_3d);

            default:
                throw new IllegalArgumentException("Unsupported parametric end action : " + this.catalogItem.endAction.get());
        }
    }


    private void updateSelection() {
        if(!this.views.isBound()) {
            return;
        }
        // The selected ITEM_COUNT is used if present, otherwise doorCount; the Integer keys below
        // are unboxed for the == comparison.
        final int selection = this.controller.getCatalogController().getSelection().get(CatalogControllerParametric.AttributeSelection.Integers.ITEM_COUNT).or(doorCount);

        for(final Map.Entry<Integer, Button> entry : this.views.buttons.entrySet()) {
            // Exactly the matching button is activated; none is if the selection has no button,
            // for example a count kept from an earlier width.
            entry.getValue().setActivated(entry.getKey() == selection);
        }
    }

    /**
     * Writes the count to the selection and to doorCount before redrawing, so updateSelection sees
     * the new value.
     */
    private void onCountClick(final int count, final View v) {
        this.controller.getCatalogController().getSelection().put(CatalogControllerParametric.AttributeSelection.Integers.ITEM_COUNT, Optional.of(count));
        doorCount = count;
        this.updateSelection();
    }

    @Override
    protected final String getTitle() {
        return this.getString(R.string.door_count_choose);
    }

    @Override
    protected final CatalogControllerParametric.AttributeSelection.AttributeValue[] getAttributeCriteria() {
        return new CatalogControllerParametric.AttributeSelection.AttributeValue[0];
    }

    @Override
    protected final CatalogControllerParametric.AttributeSelection.Integers[] getOptionCriteria() {
        return new CatalogControllerParametric.AttributeSelection.Integers[]{ CatalogControllerParametric.AttributeSelection.Integers.ITEM_COUNT };
    }

    @Override
    protected final void prepareValidation() {
    }

    @Override
    protected final void onEmptySelection() {
        // With no selection left on this step, the item is completed directly.
        this.controller.getCatalogController().complete(this.catalogItem);
    }

    @Override
    protected final void applySelection(final Set<CatalogControllerParametric.AttributeSelection.AttributeValue> attributes, final Set<CatalogControllerParametric.AttributeSelection.Integers> options) {
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.fragment_parametric_itemcount;
    }


    static final class Views extends ParametricFragment.ParametricViews {

        private GridLayout grid;
        private final Map<Integer, Button> buttons = Maps.newHashMap();

        private Views() {}

        @Override
        public final void bindViews(final View root, final Bundle savedInstanceState) {
            super.bindViews(root, savedInstanceState);
            this.grid = root.findViewById(R.id.fragment_parametric_itemcount_grid);
        }

        @Override
        public final void unbindViews() {
            super.unbindViews();
            this.grid = null;
            // Clearing the buttons drops the references to views that are no longer used;
            // onCreateView repopulates the map.
            this.buttons.clear();
        }
    }
}
