/*
 * Base for catalog filter screens: it reads a CatalogItem from its arguments, points the
 * controller's shared parametric filter at that catalog, and wraps a subclass layout in a common
 * title, scroll view and validate button. The controller must be fetched in onAttach before
 * onCreate writes to its filter, and it is cleared again in onDetach. A validate click gathers the
 * filter's selections for the subclass's criteria, hands them to applySelection, and calls
 * onEmptySelection when nothing was chosen.
 */
package com.talrerel.osmose.android.activities.catalog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talrerel.osmose.android.activities.fragments.BaseFragment;
import com.talrerel.osmose.android.interfaces.controllers.BaseController;
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController;
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogControllerParametric.AttributeSelection.AttributeValue;
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogControllerParametric.AttributeSelection.Integers;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.ViewUtils;
import com.talrerel.osmose.android.util.views.ViewController;

import java.util.Set;

public abstract class ParametricFragment extends BaseFragment {

  protected CatalogController controller;
  protected CatalogItem catalogItem;

  /**
   * The fragment mode follows the instance key's drawer flag. instanceKey must be non-null.
   */
  public static Bundle createArguments(CatalogItem catalog, BaseController.ControllerInstanceKey instanceKey) {
    Bundle args = new Bundle();
    BaseFragment.putArgs(
        args,
        instanceKey.isInDrawer() ? FragmentMode.DRAWER : FragmentMode.NORMAL,
        instanceKey);
    args.putSerializable("CATALOG_ITEM_KEY", catalog);
    return args;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Looks up the controller registered under controllerKey; a missing one is reported as a
    // ClassCastException naming the activity.
    controller = (CatalogController) getBaseActivity().getController(controllerKey);
    if (controller == null) {
      throw new ClassCastException(
          getActivity().getLocalClassName() + " must implement CatalogController");
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      catalogItem = (CatalogItem) getArguments().getSerializable("CATALOG_ITEM_KEY");
      // Writes into filter state owned by the controller, so other screens sharing it see the new
      // catalog id.
      controller.getParametricState().getFilter().catalogId = catalogItem.getCatalog().getId();
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_parametric__base, container, false);

    ViewGroup scrollView = (ViewGroup) view.findViewById(R.id.fragment_parametric_scrollview);
    // The subclass layout is inflated with the scroll view as parent only for layout params, then
    // added by hand.
    scrollView.addView(inflater.inflate(getLayoutResId(), scrollView, false));
    // Binding happens after both layouts are in place, so the subclass views can find ids from
    // either.
    getViews().attach(view, savedInstanceState);

    int paddingTop = 0;
    // In fullscreen the content sits under the status bar, so its height is added to the top
    // padding; for example 16 plus 24 gives 40.
    if (controller.getScreenMode() == CatalogController.ScreenMode.FULLSCREEN) {
      paddingTop += getBaseActivity().getStatusBarHeight();
    }
    view.setPadding(
        view.getPaddingLeft(),
        view.getPaddingTop() + paddingTop,
        view.getPaddingRight(),
        view.getPaddingBottom());
    scrollView.setPadding(
        scrollView.getPaddingLeft(),
        scrollView.getPaddingTop(),
        scrollView.getPaddingRight(),
        scrollView.getPaddingBottom());

    getViews().title.setText(getTitle());
    getViews().validate.setText(getButtonText());
    getViews().validate.setOnClickListener(this::onValidateClick);

    return view;
  }

  /**
   * Does nothing until the controller reports ready.
   */
  private void onValidateClick(View button) {
    if (!controller.isReady()) {
      return;
    }

    // Runs before the selections are read, so whatever the subclass pushes into the filter here is
    // included.
    prepareValidation();

    Set<AttributeValue> attributeValueSet =
        controller.getParametricState().getFilter().getSelected(getAttributeCriteria());
    Set<Integers> integerSet =
        controller.getParametricState().getFilter().getSelected(getOptionCriteria());

    // Runs even when both sets are empty, before the empty check.
    applySelection(attributeValueSet, integerSet);

    final boolean emptySelection = attributeValueSet.isEmpty() && integerSet.isEmpty();

    // Only when neither attribute values nor options are selected is the keyboard hidden and the
    // subclass told.
    if (emptySelection) {
      ViewUtils.hideKeyboard(getActivity().getCurrentFocus());
      onEmptySelection();
    }
  }

  @Override
  public void onDestroyView() {
    // Unbinds subclass views before the base class tears down the view.
    getViews().detach();
    super.onDestroyView();
  }

  @Override
  public void onDetach() {
    controller = null;
    super.onDetach();
  }

  /**
   * Package-private, unlike the other hooks, so only subclasses in this package can supply it.
   */
  abstract String getButtonText();

  protected abstract ParametricViews getViews();

  protected abstract int getLayoutResId();

  protected abstract String getTitle();

  protected abstract AttributeValue[] getAttributeCriteria();

  protected abstract Integers[] getOptionCriteria();

  protected abstract void prepareValidation();

  protected abstract void applySelection(
      Set<AttributeValue> attributeValueSet, Set<Integers> integerSet);

  protected abstract void onEmptySelection();

  /**
   * Binds the shared title and validate button from the base layout. Subclasses extend it with
   * their own views, and unbinding nulls the references so no detached views are held.
   */
  protected abstract static class ParametricViews extends ViewController {

    TextView title;
    Button validate;

    @Override
    public void bindViews(View baseView, Bundle savedInstanceState) {
      title = (TextView) baseView.findViewById(R.id.fragment_parametric_title);
      validate = (Button) baseView.findViewById(R.id.fragment_parametric_validate);
    }

    @Override
    public void unbindViews() {
      title = null;
      validate = null;
    }
  }
}
