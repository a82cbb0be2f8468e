/*
 * Builds the dimension-entry step for a parametric catalog item. It shows decimal inputs for
 * width, height (classic items only) and depth, plus a yes/no radio that collapses the depth
 * input, all laid out in a GridLayout. Each Input takes its bounds, default, hint and error text
 * from the item's ParametricConfiguration, picking the optissime or classic values. When the views
 * are shown, refreshValues fills each input from the current selection, then the shared
 * lastDimensions, then the default. prepareValidation writes in-range values back to the
 * controller's selection and to lastDimensions, and applySelection shows range errors.
 */
package com.talrerel.osmose.android.activities.catalog;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.talrerel.osmose.android.interfaces.controllers.BaseController;
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogControllerParametric;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.ViewUtils;
import com.talrerel.osmose.android.util.views.DecimalEditText;
import com.talrerel.osmose.android.util.views.EditTextIcons;
import com.talrerel.osmose.core.model.enums.furniture.ParametricType;
import com.talrerel.osmose.core.model.objects.server.ParametricConfiguration;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public final class ParametricDimensionsFragment extends ParametricFragment {

    private final ParametricDimensionsFragment.Views views = new ParametricDimensionsFragment.Views();
    // Last valid dimensions entered, reused when the fragment is shown again
    private static final Map<CatalogControllerParametric.AttributeSelection.AttributeValue, BigDecimal> lastDimensions = Maps.newHashMap();

    public static ParametricDimensionsFragment newInstance(final CatalogItem catalogItem, final BaseController.ControllerInstanceKey key) {
        final ParametricDimensionsFragment fragment = new ParametricDimensionsFragment();
        fragment.setArguments(createArguments(catalogItem, key));
        return fragment;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View inflated = super.onCreateView(inflater, container, savedInstanceState);

        // Two columns only when both width and depth can be chosen, otherwise one; for example,
        // widthMin 600 and widthMax 2400 with depthMax 800 gives 2 columns.
        final boolean depthVisible = this.isWidthEditable() && this.isDepthEnabled();
        final int columnCount = depthVisible ? 2 : 1;
        this.views.grid.setColumnCount(columnCount);
        // The width spans min(2 or 1, columnCount) columns: an optissime item on a 2-column grid
        // takes the whole first row, while a classic item takes one cell and leaves the next for
        // height.
        this.addInputView(inflater, CatalogControllerParametric.AttributeSelection.AttributeValue.WIDTH, Math.min(this.isOptissime() ? 2 : 1, columnCount));
        if (!this.isOptissime()) {
            this.addInputView(inflater, CatalogControllerParametric.AttributeSelection.AttributeValue.HEIGHT, 1);
        }
        final CatalogControllerParametric.AttributeSelection.AttributeValue depth = CatalogControllerParametric.AttributeSelection.AttributeValue.DEPTH;

        // The radio row sits between the width and height cells and the depth input; its column
        // spec uses weight 1 so it shares the spare width.
        final View radioLayout = inflater.inflate(R.layout.item_parametric_dimensions_radio, this.views.grid, false);
        final GridLayout.LayoutParams radioLayoutParams = new GridLayout.LayoutParams(radioLayout.getLayoutParams());
        radioLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        radioLayoutParams.width = 0;
        radioLayoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
        radioLayoutParams.rowSpec = GridLayout.spec(GridLayout.UNDEFINED);
        radioLayoutParams.setGravity(android.view.Gravity.FILL_HORIZONTAL);
        this.views.grid.addView(radioLayout, radioLayoutParams);
        this.views.radioGroup = radioLayout.findViewById(R.id.fragment_parametric_radiogroup);
        // Optissime items start on "no", so depth is editable; classic items start on "yes", which
        // collapses depth and forces it to zero in prepareValidation.
        this.views.radioGroup.check(this.isOptissime() ? R.id.fragment_parametric_radio_no : R.id.fragment_parametric_radio_yes);
        // The listener is set after the initial check(), so the starting state does not fire
        // onRadioChanged; the depth input is applied below with INSTANT mode instead.
        this.views.radioGroup.setOnCheckedChangeListener((group, checkedId) -> onRadioChanged(depth, group, checkedId));

        this.addInputView(inflater, CatalogControllerParametric.AttributeSelection.AttributeValue.DEPTH, 1);
        // The depth input must already be in views.inputs here, otherwise updateInput returns
        // without doing anything.
        this.updateInput(CatalogControllerParametric.AttributeSelection.AttributeValue.DEPTH, this.views.radioGroup.getCheckedRadioButtonId() == R.id.fragment_parametric_radio_no, ViewUtils.AnimationMode.INSTANT);

        // Refreshing is deferred through ViewUtils.runWhenShown rather than done inline during
        // view creation.
        ViewUtils.runWhenShown(this.views, this::refreshValues);

        return inflated;
    }

    /**
     * Fills each input by taking the first in-range candidate, checked with isWithinRange against
     * the input's min and max. If neither the selection nor lastDimensions is in range, the
     * configuration default is used without a range check.
     */
    private void refreshValues() {
        for(final Map.Entry<CatalogControllerParametric.AttributeSelection.AttributeValue, ParametricDimensionsFragment.Input> entry : this.views.inputs.entrySet()) {
            // Hint animation is off while the text is replaced, so the floating label moves
            // without animating, and it is turned back on afterwards.
            entry.getValue().inputLayout.setHintAnimationEnabled(false);
            // Current selection first, then the last entered value, then the configuration default
            Optional<BigDecimal> value = this.controller.getCatalogController().getSelection().get(entry.getKey());
            if(!isWithinRange(entry.getValue(), value)) {
                value = Optional.fromNullable(lastDimensions.get(entry.getKey()));
                if(!isWithinRange(entry.getValue(), value)) {
                    value = Optional.of(entry.getValue().defaultValue);
                }
            }

            if(value.isPresent()) {
                entry.getValue().editText.setValue(value.get());
            }
            else {
                entry.getValue().editText.setText(null);
            }
            entry.getValue().inputLayout.setHintAnimationEnabled(true);
            // Passing empty sets clears the error text on every bound input, because no attribute
            // is contained in the set.
            this.applySelection(Collections.emptySet(), Collections.emptySet());
        }
    }

    @Override
    final String getButtonText() {
        return this.getString(R.string.next);
    }

    /**
     * Inflates one dimension input and builds its Input from the configuration. It sets the hint,
     * binds the edit and validate icons, and adds the cell to the grid spanning colSpan columns.
     * It then records the Input under its attribute so updateInput, refreshValues and
     * prepareValidation can find it.
     */
    private void addInputView(final LayoutInflater inflater, final CatalogControllerParametric.AttributeSelection.AttributeValue attribute, final int colSpan) {
        final View inflated = inflater.inflate(R.layout.item_parametric_dimensions_input, this.views.grid, false);

        final DecimalEditText view = inflated.findViewById(R.id.item_parametric_dimensions_edittext);
        final TextInputLayout inputLayout = inflated.findViewById(R.id.item_parametric_dimensions_inputlayout);
        final View iconEdit = inflated.findViewById(R.id.item_parametric_dimensions_icon_edit);
        final View iconValidate = inflated.findViewById(R.id.item_parametric_dimensions_icon_validate);
        final Input input = new Input(inflated, inputLayout, view, attribute, this.catalogItem.parametricConfiguration.get(), this.isOptissime());

        inputLayout.setHint(input.hint);
        EditTextIcons.bindIcons(view, iconEdit, iconValidate);

        final GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(inflated.getLayoutParams());

        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = 0;
        // The int overload of GridLayout.spec sets a span of colSpan columns, unlike the float
        // weight used for the radio row.
        layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, colSpan);
        layoutParams.rowSpec = GridLayout.spec(GridLayout.UNDEFINED);
        layoutParams.setGravity(android.view.Gravity.FILL_HORIZONTAL);
        this.views.grid.addView(inflated, layoutParams);

        this.views.inputs.put(attribute, input);
    }

    private void onRadioChanged(final CatalogControllerParametric.AttributeSelection.AttributeValue attribute, final RadioGroup group, final int checkedId) {
        this.updateInput(attribute, checkedId == R.id.fragment_parametric_radio_no, ViewUtils.AnimationMode.ANIMATE);
    }

    /**
     * Although the parameter is named depth, any attribute works; it does nothing if no input was
     * added for that attribute, as for HEIGHT on optissime items.
     */
    private void updateInput(final CatalogControllerParametric.AttributeSelection.AttributeValue depth, final boolean enabled, final ViewUtils.AnimationMode animationMode) {
        final Input input = this.views.inputs.get(depth);
        if(input == null) {
            return;
        }

        input.inputLayout.setEnabled(enabled);
        // Enabled expands the input's root to full height and disabled collapses it; INSTANT
        // applies this at creation, and ANIMATE is used for radio changes.
        final ViewUtils.AnimationBuilder animation = ViewUtils.AnimationBuilder.of(input.root, enabled ? ViewUtils.AnimationType.EXPAND_HEIGHT : ViewUtils.AnimationType.COLLAPSE_HEIGHT);
        animation.mode = animationMode;
        animation.start();
    }

    /** The width can be chosen: the configuration bounds it to a range (min below max). */
    private boolean isWidthEditable() {
        final ParametricConfiguration configuration = this.catalogItem.parametricConfiguration.get();
        // The optissime type checks the optissime width pair; for example, optissimeWidthMin 900
        // with a max of 900 makes the width fixed and gives a single-column grid.
        return this.isOptissime()
                ? configuration.optissimeWidthMin.compareTo(configuration.optissimewidthMax) < 0
                : configuration.widthMin.compareTo(configuration.widthMax) < 0;
    }

    /** The depth can be chosen: the configuration gives it a maximum. */
    private boolean isDepthEnabled() {
        // signum() > 0 means only a strictly positive depthMax counts; zero disables depth.
        return this.catalogItem.parametricConfiguration.get().depthMax.signum() > 0;
    }

    private boolean isOptissime() {
        return this.catalogItem.type.equals(CatalogItem.CatalogItemType.PARAMETRIC_DIMENSIONS_OPTISSIME);
    }

    @Override
    protected final Views getViews() {
        return this.views;
    }

    @Override
    protected final String getTitle() {
        return this.getString(R.string.parametric_dimensions_title);
    }

    @Override
    protected final CatalogControllerParametric.AttributeSelection.AttributeValue[] getAttributeCriteria() {
        return new CatalogControllerParametric.AttributeSelection.AttributeValue[]{
                CatalogControllerParametric.AttributeSelection.AttributeValue.WIDTH,
                CatalogControllerParametric.AttributeSelection.AttributeValue.HEIGHT,
                CatalogControllerParametric.AttributeSelection.AttributeValue.DEPTH
        };
    }

    @Override
    protected final CatalogControllerParametric.AttributeSelection.Integers[] getOptionCriteria() {
        return new CatalogControllerParametric.AttributeSelection.Integers[0];
    }

    @Override
    protected final void prepareValidation() {
        // Does nothing when the views are unbound, because views.inputs is cleared on unbind.
        if(!this.views.isBound()) {
            return;
        }

        final CatalogControllerParametric.AttributeSelection selection = this.controller.getCatalogController().getSelection();

        final boolean fittedBetweenWalls = this.views.radioGroup.getCheckedRadioButtonId() == R.id.fragment_parametric_radio_yes;
        // Only attributes that have an Input are written, so for optissime items HEIGHT is set
        // separately after the loop.
        for(final Map.Entry<CatalogControllerParametric.AttributeSelection.AttributeValue, ParametricDimensionsFragment.Input> entry : this.views.inputs.entrySet()) {

            // With the "yes" radio checked the depth is forced to zero
            Optional<BigDecimal> newValue;
            if(entry.getKey().equals(CatalogControllerParametric.AttributeSelection.AttributeValue.DEPTH) && fittedBetweenWalls) {
                newValue = Optional.of(BigDecimal.ZERO);
            }
            else {
                newValue = Optional.absent();
            }

            // Any value not forced to zero comes from the edit text and becomes absent when it is
            // out of range, which also drops that attribute from lastDimensions.
            newValue = newValue.isPresent() ? newValue : this.getValidValue(entry.getValue());
            selection.put(entry.getKey(), newValue);

            if(newValue.isPresent()) {
                lastDimensions.put(entry.getKey(), newValue.get());
            }
            else {
                lastDimensions.remove(entry.getKey());
            }
        }
        // The parametric type follows the item type, whatever was entered.
        selection.parametricType = Optional.of(this.isOptissime() ? ParametricType.OPTIMUM_OPTISSIME : ParametricType.OPTIMUM_CLASSIC);

        if(this.isOptissime()) {
            // Optissime items have no height input, so height always gets the configuration's
            // optissime default.
            selection.put(CatalogControllerParametric.AttributeSelection.AttributeValue.HEIGHT, Optional.of(this.catalogItem.parametricConfiguration.get().optissimeHeightDefault));
        }
    }

    private Optional<BigDecimal> getValidValue(final Input input) {
        // getValid Value passes the edit text's parsed value through isWithinRange, and any value
        // outside the bounds is turned into absent.
        final Optional<BigDecimal> value = input.editText.getValue(true);
        return isWithinRange(input, value) ? Optional.of(value.get()) : Optional.absent();
    }

    private static boolean isWithinRange(final Input input, final Optional<BigDecimal> value) {
        // The bounds are inclusive, and an absent value is never in range; for example, with
        // minimum 300 and maximum 1200, 1200 passes, while 1201 and absent fail.
        return value.isPresent() && value.get().compareTo(input.minimum) >= 0 && value.get().compareTo(input.maximum) <= 0;
    }

    @Override
    protected final void applySelection(final Set<CatalogControllerParametric.AttributeSelection.AttributeValue> priceChangingValues, final Set<CatalogControllerParametric.AttributeSelection.Integers> errors) {
        if(!this.views.isBound()) {
            return;
        }
        for(final CatalogControllerParametric.AttributeSelection.AttributeValue attribute : CatalogControllerParametric.AttributeSelection.AttributeValue.values()) {
            final Input input = this.views.inputs.get(attribute);
            if(input == null) {
                continue;
            }
            // Attributes without an input, such as HEIGHT on optissime items, are skipped above,
            // so only the shown inputs change.
            input.inputLayout.setError(priceChangingValues.contains(attribute) ? input.error : null);
        }
    }

    @Override
    protected final void onEmptySelection() {
        // Clears the item count and item width before selecting the item again, so these values
        // are not carried over from an earlier choice.
        this.controller.getCatalogController().getSelection().put(CatalogControllerParametric.AttributeSelection.Integers.ITEM_COUNT, Optional.absent());
        this.controller.getCatalogController().getSelection().put(CatalogControllerParametric.AttributeSelection.Integers.ITEM_WIDTH, Optional.absent());
        this.controller.getCatalogController().select(this.catalogItem);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.fragment_parametric_dimensions;
    }


    /**
     * Holds the grid, the inputs keyed by attribute and the radio group; these exist only between
     * bindViews and unbindViews.
     */
    static final class Views extends ParametricFragment.ParametricViews {

        private GridLayout grid;
        private final Map<CatalogControllerParametric.AttributeSelection.AttributeValue, Input> inputs = Maps.newHashMap();
        /**
         * Set in onCreateView, not in bindViews, because the radio is inflated into the grid
         * there.
         */
        private RadioGroup radioGroup;

        private Views() {}

        @Override
        public final void bindViews(final View root, final Bundle savedInstanceState) {
            super.bindViews(root, savedInstanceState);
            this.grid = root.findViewById(R.id.fragment_parametric_dimensions_grid);
        }

        @Override
        public final void unbindViews() {
            super.unbindViews();
            this.grid = null;
            // Clearing inputs here means a later onCreateView rebuilds all Input objects from
            // scratch.
            this.inputs.clear();
            this.radioGroup = null;
        }
    }

    /**
     * Keeps the bounds, default, hint and error for one dimension, plus the views that show it.
     */
    static final class Input {

        private final TextInputLayout inputLayout;
        private final DecimalEditText editText;
        private final BigDecimal minimum;
        private final BigDecimal maximum;
        private final BigDecimal defaultValue;
        private final String hint;
        private final String error;
        /**
         * The inflated cell; updateInput expands or collapses this view, not just the text field.
         */
        private final View root;

        private Input(final View root, final TextInputLayout inputLayout, final DecimalEditText view, final CatalogControllerParametric.AttributeSelection.AttributeValue attribute,
                      final ParametricConfiguration configuration, final boolean optissime) {
            final Resources resources = inputLayout.getResources();
            this.root = root;
            this.inputLayout = inputLayout;
            this.editText = view;

            final StringBuilder hintBuilder = new StringBuilder(50);
            final StringBuilder errorBuilder = new StringBuilder(50);

            // Width is the only attribute whose bounds depend on optissime; depth shares its min
            // and max and differs only in the default.
            switch(attribute) {
                case HEIGHT:
                    this.minimum = configuration.heightMin;
                    this.maximum = configuration.heightMax;
                    this.defaultValue = configuration.heightDefault;

                    hintBuilder.append(resources.getString(R.string.height));
                    errorBuilder.append(resources.getString(R.string.parametric_dimensions_margin_height));
                    break;

                case WIDTH:
                    this.minimum = optissime ? configuration.optissimeWidthMin : configuration.widthMin;
                    this.maximum = optissime ? configuration.optissimewidthMax : configuration.widthMax;
                    this.defaultValue = optissime ? configuration.optissimeWidthDefault : configuration.widthDefault;

                    hintBuilder.append(resources.getString(R.string.width));
                    errorBuilder.append(resources.getString(R.string.parametric_dimensions_margin_width));
                    break;

                case DEPTH:
                    this.minimum = configuration.depthMin;
                    this.maximum = configuration.depthMax;
                    this.defaultValue = optissime ? configuration.optissimeDepthDefault : configuration.depthDefault;

                    hintBuilder.append(resources.getString(R.string.depth));
                    errorBuilder.append(resources.getString(R.string.parametric_dimensions_margin_depth));
                    break;

                default:
                    // Only HEIGHT, WIDTH and DEPTH can be used; any other attribute fails when the
                    // Input is built.
                    throw new IllegalArgumentException("Unsupported big decimal key : " + attribute);
            }

            // stripTrailingZeros then toPlainString gives digits without an exponent, so a maximum
            // of 2400.00 becomes "2400".
            final String min = this.minimum.stripTrailingZeros().toPlainString();
            final String max = this.maximum.stripTrailingZeros().toPlainString();
            // The field length is limited to the number of characters in the maximum, so "2400"
            // allows 4 characters.
            EditTextIcons.setMaxLength(view, max.length());

            hintBuilder.append(" ").append(new BigDecimal(min))
                    .append(" - ").append(max)
                    .append(" ").append(resources.getString(R.string.millimetters)).append(")");

            // The error text is the margin string, then min, the middle string and max, joined
            // with single spaces.
            errorBuilder.append(" ").append(min)
                    .append(" ").append(resources.getString(R.string.parametric_dimensions_margin_middle))
                    .append(" ").append(max);

            this.hint = hintBuilder.toString();
            this.error = errorBuilder.toString();
        }
    }
}
