/*
 * Shows a catalog browsing screen driven by a CatalogController that the host looks up from the
 * controller key, with a bottom bar of back, search and see-all buttons and a sliding search
 * panel. A new instance stores its items and flags as arguments; onAttach reads them and registers
 * the fragment as a controller listener, onCreateView inflates and attaches the view holder, and
 * after the first layout restorePosition pushes or jumps to the stored items. The controller then
 * calls back onItemDisplayed, refreshButtons and updateTitle to update the background, search
 * panel, home behaviour, buttons and title. The inner SearchDelegate supplies search fields and
 * hints from the catalog of the current item. The controller must be set in onAttach before any
 * view exists, and methods touching views first check that the view holder is attached.
 */
package com.talrerel.osmose.android.activities.catalog;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talrerel.osmose.android.activities.BaseActivity.HomeBehavior;
import com.talrerel.osmose.android.activities.VisualizationActivity;
import com.talrerel.osmose.android.activities.fragments.BaseFragment;
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey;
import com.talrerel.osmose.android.interfaces.controllers.BaseNavigationController.ButtonBarManager;
import com.talrerel.osmose.android.interfaces.controllers.BaseNavigationController.FieldsDelegate;
import com.talrerel.osmose.android.framework.controllers.ContentSupplier;
import com.talrerel.osmose.android.interfaces.controllers.NavigationButtonsListener;
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogButtonListener;
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController;
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController.ScreenMode;
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogTitleListener;
import com.talrerel.osmose.android.controllers.ui.catalog.CatalogListener;
import com.talrerel.osmose.android.controllers.ui.catalog.CatalogSearchListener;
import com.talrerel.osmose.android.navigation.chooser.CatalogNavigator;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.DisplayNames;
import com.talrerel.osmose.android.util.ResourceUtils;
import com.talrerel.osmose.android.util.ViewUtils;
import com.talrerel.osmose.android.util.ViewUtils.AnimationMode;
import com.talrerel.osmose.android.util.ViewUtils.Direction;
import com.talrerel.osmose.android.util.views.TalrerelButton;
import com.talrerel.osmose.android.util.views.ShowcaseDialogs;
import com.talrerel.osmose.android.util.views.StyledView;
import com.talrerel.osmose.android.util.views.ViewController;
import com.talrerel.osmose.core.controller.error.ErrorConverter;
import com.talrerel.osmose.core.app.wiring.Controller;
import com.talrerel.osmose.core.app.wiring.ControllerApp;
import com.talrerel.osmose.core.datalayer.DataLayer;
import com.talrerel.osmose.core.files.DirectoryFiles;
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Field;
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureField;
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureFields;
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Category;
import com.talrerel.osmose.core.model.objects.server.Photo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FragmentFactory extends BaseFragment implements CatalogListener, CatalogSearchListener, NavigationButtonsListener, ContentSupplier,
    CatalogButtonListener, CatalogTitleListener {
  /**
   * Argument keys written by createInstance and read back in onAttach and onCreateView.
   */
  private static final String MULTI_CATALOG_KEY = "MULTI_CATALOG_KEY";
  private static final String RELOAD_STATE_KEY = "RELOAD_STATE_KEY";
  private static final String HOME_CATALOG_PADDING_KEY = "HOME_CATALOG_PADDING_KEY";
  private static final String CATALOG_ITEM_KEY = "CATALOG_ITEM_KEY";

  /**
   * Showcase ids, compared against the id given to showShowcase and passed on to the dialog as its
   * id.
   */
  private static final String CATALOG_SCREEN_CATEGORY_ID = "CATALOG_SCREEN_CATEGORY_ID";
  private static final String CATALOG_SCREEN_FURNITURES_ID = "CATALOG_SCREEN_FURNITURES_ID";

  /**
   * This key is used to store the current background file into the Bundle,
   * allowing the app to recreate the same background when re-created.
   */
  private static final String CATALOG_BACKGROUND_KEY = "CATALOG_BACKGROUND_KEY";

  /**
   * Buttons of the bottom bar.
   */
  enum ButtonId {
    /**
     * Keys of the button map handed to the ButtonBarManager; viewOf looks buttons up with these
     * same values.
     */
    BACK, SEARCH, SEE_ALL
  }

  /**
   * Wraps the views of this fragment and gives access to the buttons via
   * {@link #viewOf(ButtonId) viewOf(id)}. A {@link ViewController} keeps a strong
   * reference to the views and must therefore be detached.
   */
  private static final class CatalogViewController extends ViewController {
    /**
     * Back, search and see all.
     */
    private ButtonBarManager buttonBar;

    /**
     * Attached and detached together with the views, so its panel exists exactly while the holder
     * is attached.
     */
    private final SearchDelegate searchDelegate;

    private CatalogViewController(final SearchDelegate searchDelegate) {
      super();
      this.searchDelegate = searchDelegate;
    }

    @Override
    public void onAttach(final View rootView, final Bundle state) {
      // The search delegate is attached first, with the same root view and saved state as the
      // holder.
      searchDelegate.attach(rootView, state);

      // The bottom bar looks each button up by its ButtonId, so each view must be registered under
      // the enum value viewOf will later ask for.
      final Map<Object, View> buttons = Maps.newHashMap();
      buttons.put(ButtonId.BACK, rootView.findViewById(R.id.fragment_catalog_back_button));
      buttons.put(ButtonId.SEARCH, rootView.findViewById(R.id.fragment_catalog_search_button));
      buttons.put(ButtonId.SEE_ALL, rootView.findViewById(R.id.fragment_catalog_all_button));
      // The bar slides in along Y and slides down when hidden.
      this.buttonBar = new ButtonBarManager(
          rootView.findViewById(R.id.fragment_catalog_bottom_buttons),
          ViewUtils.AnimationType.SLIDE_IN_Y, ViewUtils.AnimationType.SLIDE_DOWN,
          buttons);

      ((Button) viewOf(ButtonId.BACK)).setText(null);
      ((Button) viewOf(ButtonId.SEE_ALL)).setText(context.getString(R.string.all_products));
      // In landscape the search button shows its label; in portrait it shows only its icon. The
      // back label is cleared here and set later by refreshButtons.
      if (isLandscape()) {
        ((Button) viewOf(ButtonId.SEARCH)).setText(context.getString(R.string.search));
      } else {
        ((Button) viewOf(ButtonId.SEARCH)).setText(null);
      }
    }

    @Override
    public void onDetach() {
      // Prevent memory leaks.
      buttonBar = null;
      // After detach, buttonBar is null, so viewOf may only be called while the holder is
      // attached.
      searchDelegate.detach();
    }

    /**
     * Buttons are managed by the {@link ButtonBarManager}.
     */
    private View viewOf(final ButtonId buttonId) {
      // Callers check viewHolder.isAttached() before calling this, since buttonBar is null while
      // detached.
      return buttonBar.getButton(buttonId);
    }
  }

  /**
   * The items given to this fragment.
   */
  private List<CatalogItem> catalogItems;
  /**
   * The first of the {@link #catalogItems}.
   */
  private CatalogItem catalogItem;
  /**
   * The controller this fragment will communicate with.
   */
  private CatalogController catalogController;

  /**
   * Attached during {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} and
   * detached during {@link #onDestroyView()}.
   */
  private final CatalogViewController viewHolder = new CatalogViewController(new SearchDelegate());

  /**
   * If {@code true}, the displayed items must be reloaded.
   */
  private boolean reloadState;

  /**
   * This path can be a local one, or an URL.
   */
  private String backgroundPath;

  /**
   * This is called when back buttons are pressed. If in search mode, hides
   * search. Otherwise, let the {@link #catalogController} handle.
   */
  @Override
  public boolean onBackPressed() {
    // Back and home share the same handling.
    return handleBack();
  }

  @Override
  public boolean onHomePressed() {
    return handleBack();
  }

  /**
   * Returns true when the press was consumed. Returns false while the views are detached, leaving
   * the press to the host.
   */
  private boolean handleBack() {
    if (viewHolder.isAttached()) {
      // The panel must be open in the delegate and the controller's search must be activated; then
      // the panel closes and the press is consumed without navigating.
      if (viewHolder.searchDelegate.searchOpen && (catalogController.state().search.isActivated())) {
        setSearchOpen(false, AnimationMode.ANIMATE);
        return true;
      }
      // Otherwise the navigator decides whether it could step back.
      return catalogController.state().getNavigator().goBack();
    }
    return false;
  }

  /**
   * Shows the showcase of the catalog screens, other ids are left to
   * {@link BaseFragment}.
   */
  @Override
  public boolean showShowcase(final Object shotcodeId) {
    // Each of the two known ids maps to itself; any other id maps to null.
    final String catalogId;
    if (CATALOG_SCREEN_CATEGORY_ID.equals(shotcodeId)) {
      catalogId = CATALOG_SCREEN_CATEGORY_ID;
    } else if (CATALOG_SCREEN_FURNITURES_ID.equals(shotcodeId)) {
      catalogId = CATALOG_SCREEN_FURNITURES_ID;
    } else {
      catalogId = null;
    }

    if (catalogId != null) {
      // Display it!

      final int messageId;
      // The category screen gets its own message; the only other id reaching here is the furniture
      // screen.
      if (CATALOG_SCREEN_CATEGORY_ID.equals(catalogId)) {
        messageId = R.string.showcase_catalog_categories;
      } else {
        messageId = R.string.showcase_catalog_furnituress;
      }

      ShowcaseDialogs.showShortCodeDialog(getActivity(), Optional.absent(),
          R.layout.showcase_catalog_common, messageId, catalogId);
      return true;
    }
    // Ids not handled here fall back to the base fragment.
    return super.showShowcase(shotcodeId);
  }

  @Override
  public void onAttach(final Context context) {
    // Looks up the controller from the host by controllerKey, which BaseFragment reads from the
    // arguments written in createInstance.
    super.onAttach(context);

    // Initialize members.
    catalogController = (CatalogController) host().controllerFor(controllerKey);
    if (catalogController == null) {
      throw new ClassCastException(
          getActivity().getLocalClassName() + " must implement CatalogController");
    }
    // Paired with removeListener in onDetach so the controller stops calling back into a detached
    // fragment.
    catalogController.addListener(this);

    // Initialize mode (main or drawer).
    final Bundle args = getArguments();
    if (args != null) {
      reloadState = args.getBoolean(RELOAD_STATE_KEY, false);
      // The controller is set up with the multi-catalog flag, the fragment mode (drawer or normal)
      // and this fragment's child fragment manager.
      catalogController.setUp(args.getBoolean(MULTI_CATALOG_KEY, false), fragmentMode, getChildFragmentManager());
    } else {
      reloadState = false;
    }

    // createInstance rejects an empty list, so the first element exists here.
    catalogItems = (ArrayList<CatalogItem>) getArguments().getSerializable(CATALOG_ITEM_KEY);
    catalogItem = catalogItems.get(0);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState != null) {
      // Restores the background path written in onSaveInstanceState.
      backgroundPath = savedInstanceState.getString(CATALOG_BACKGROUND_KEY);
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_catalog, container, false);

    // Let the button be full-opaque. Pad the content so it can be seen behind
    // the button.
    final int padding = getArguments().getInt(HOME_CATALOG_PADDING_KEY, 0);
    // The extra padding is added to the layout's own bottom padding, e.g. 16 px from the layout
    // plus a padding argument of 48 px gives 64 px.
    final View content = view.findViewById(R.id.fragment_catalog_container);
    content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(),
        content.getPaddingBottom() + padding);

    // Prepare views.
    final ScreenMode screenMode = catalogController.screenMode();
    // The search spans the full width in visualization mode, in the drawer or on a phone; only a
    // tablet in normal mode outside visualization gets a narrower search.
    final boolean fullWidthSearch =
        (screenMode == ScreenMode.VISUALIZATION) || (fragmentMode.equals(FragmentMode.DRAWER)) || !isTablet();

    // The alternate combine mode is used only when the first given item is a search results
    // screen.
    boolean useAlternateCombineMode = catalogItem.type.equals(CatalogItem.CatalogItemType.SEARCH_RESULTS);

    // The delegate gets the controller's shared search state and three callbacks: dismiss runs the
    // search, reset clears it, close hides the panel.
    viewHolder.searchDelegate.setUp(catalogController.state().search, catalogController, fullWidthSearch, useAlternateCombineMode,
        this::onSearchDismissed, this::resetSearch, this::closeSearch);
    // setUp must come before attach, because attaching the holder attaches the search delegate.
    viewHolder.attach(view, savedInstanceState);
    // In visualization mode the root is either full width or a fixed dimension, depending on the
    // controller state.
    if (screenMode == ScreenMode.VISUALIZATION) {
      view.getLayoutParams().width =
          catalogController.state().fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : getResources().getDimensionPixelOffset(R.dimen.visualization_catalog_width);
    }
    // Listeners.
    viewHolder.viewOf(ButtonId.BACK).setOnClickListener(this::onBackClicked);

    // May return null; restorePosition only adjusts the search panel when a button was returned.
    final View backTo3DButton = VisualizationActivity.Companion.initializeBackTo3dButton(view,
        viewHolder.buttonBar.barView, catalogController.visualization());
    // Deferred until layout so that the button's height is known. By then the view may already be
    // detached, which restorePosition checks.
    ViewUtils.runAfterLayout(view, () -> restorePosition(backTo3DButton, savedInstanceState));

    return view;
  }

  /**
   * Clears the search state shared with the controller, then reloads the delegate's fields so the
   * inputs show the cleared values.
   */
  private void resetSearch() {
    final FurnitureSearch search =
        catalogController.state().search;
    search.reset();

    viewHolder.searchDelegate.refreshFields();
  }

  private void closeSearch() {
    setSearchOpen(false, AnimationMode.ANIMATE);
  }

  /**
   * Goes through the activity's back handling rather than calling handleBack directly.
   */
  private void onBackClicked(final View ignored) {
    getActivity().onBackPressed();
  }

  /**
   * Restore the catalog displayed status (main catalogs, category children...).
   * If the navigator has to be restored, all the {@link #catalogItems} are
   * pushed; otherwise the last of them, if there are several, is displayed.
   */
  private void restorePosition(final View backTo3dButton, final Bundle savedInstanceState) {
    // Runs from the after-layout callback, after which the views may already be destroyed.
    if (!viewHolder.isAttached()) {
      return;
    }

    if (backTo3dButton != null) {
      // Keep the search panel above the back to 3D button.
      final FieldsDelegate searchDelegate = viewHolder.searchDelegate;
      final int height = backTo3dButton.getHeight();
      if (searchDelegate.isAttached()) {
        ((ViewGroup.MarginLayoutParams) searchDelegate.panel.getLayoutParams()).bottomMargin = height;
        searchDelegate.panel.requestLayout();
      }
    }

    // When the navigator asks to be restored, every stored item is pushed again in order to
    // rebuild the back stack. Otherwise only the deepest item is shown, or the controller shows
    // the one item given.
    final boolean parentHasState = catalogController.state().getNavigator().shouldRestore(savedInstanceState != null);
    if (parentHasState) {
      final CatalogNavigator navigationTree = catalogController.state().getNavigator();
      final List<CatalogItem> catalogItems = this.catalogItems;
      final AnimationMode animateMode = AnimationMode.INSTANT;
      // Every stored item is pushed instantly without a leave animation.
      for (int i = 0; i < catalogItems.size(); i++) {
        final CatalogItem catalogItem = catalogItems.get(i);
        final boolean animateLeave = false;
        // For three items, i = 0 and 1 give true and the last item (i = 2) gives false.
        final boolean animateDisplay = i < (catalogItems.size() - 1);
        navigationTree.push(catalogItem, animateLeave, animateDisplay, animateMode);
      }
    } else {
      // With several items the navigator jumps straight to the last one; with a single item the
      // controller displays it as the initial item.
      if (catalogItems.size() > 1) {
        catalogController.state().getNavigator()
            .jumpTo(catalogItems.get(catalogItems.size() - 1), AnimationMode.INSTANT);
      } else {
        catalogController.displayInitialItem(catalogItem);
      }
    }

    // Fields are refreshed after navigation because the hints and field lists depend on the
    // catalog of the current item.
    viewHolder.searchDelegate.refreshFields();
  }

  @Override
  public void onDestroyView() {
    // Detaching drops the holder's view references and detaches the search delegate.
    viewHolder.detach();
    super.onDestroyView();
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    outState.putString(CATALOG_BACKGROUND_KEY, backgroundPath);

    super.onSaveInstanceState(outState);
  }

  @Override
  public void onDetach() {
    // Prevent memory leaks.
    catalogController.removeListener(this);
    // After this, currentItem() falls back to catalogItem instead of asking the controller.
    catalogController = null;
    super.onDetach();
  }

  @Override
  public boolean shouldReloadState() {
    // Comes from the RELOAD_STATE_KEY argument, and is false when there are no arguments.
    return reloadState;
  }

  @Override
  public void reloadContent() {
    if (viewHolder.isAttached()) {
      // Only the search delegate is reloaded, and only while the views exist.
      viewHolder.searchDelegate.reload();
    }
  }

  @Override
  public void updateTitle() {
    // With no current item the title is set to an empty string.
    final CatalogItem currentItem = catalogController.state().getNavigator().currentItem();

    SpannableStringBuilder s = new SpannableStringBuilder();
    if (currentItem != null) {
      s.append(titleOf(currentItem));
    }
    setTitle(s);
  }

  @Override
  public void onItemDisplayed(final Object item, final Direction direction) {
    final CatalogItem catalogItem = (CatalogItem) item;
    // The background changes only for items whose company exists and enables catalog backgrounds;
    // other items keep the current background.
    if (catalogItem.company != null && catalogItem.company.isDisplayCatalogBackground()) {
      // Use the category photo as background if there is one, else the
      // company's catalog background.
      if (catalogItem.category.isPresent() && (catalogItem.category.get().id() != -1)
          && catalogItem.category.get().photo().isPresent()) {
        // Reached only for a present category whose id is not -1 and that has a photo. Any other item leaves
        // backgroundPath null and falls through to the company background.
        final Photo photo = catalogItem.category.get().photo().get();
        backgroundPath = DirectoryFiles.pathOf(photo.asDocument());
      } else {
        backgroundPath = null;
      }
      if (backgroundPath != null) {
        // A category photo path wins. Otherwise the company's background photo is used if it has a
        // URL, and the default background otherwise.
        CatalogBackgroundFragment.setBackground(getChildFragmentManager(), backgroundPath, direction);
      } else {
        final Optional<Photo> backgroundPhoto = catalogItem.company.getCatalogBackground();
        if (backgroundPhoto.isPresent() && backgroundPhoto.get().url() != null) {
          CatalogBackgroundFragment.setBackground(getChildFragmentManager(),
              DirectoryFiles.pathOf(backgroundPhoto.get().asDocument()), direction);
        } else {
          CatalogBackgroundFragment.setDefaultBackground(getChildFragmentManager(), direction);
        }
      }
    }

    // The search panel is open exactly when the navigator's current item is a search results
    // screen, and closed otherwise.
    setSearchOpen(catalogController.state().getNavigator().currentItem().type == CatalogItem.CatalogItemType.SEARCH_RESULTS, AnimationMode.ANIMATE);

    // The home button and drawer lock are touched only when this controller manages the home
    // button.
    if (catalogController.managesHomeButton()) {
      // Manage drawer lock control.
      HomeBehavior homeBehavior = null;
      // The drawer behaviour applies only in fullscreen mode, at the navigator root, on a
      // non-datasheet item; every other case gets BACK.
      if (catalogController.screenMode().equals(ScreenMode.FULLSCREEN)
          && catalogController.state().getNavigator().isAtRoot()) {
        if (!catalogController.state().getNavigator().currentItem().type.equals(CatalogItem.CatalogItemType.DATASHEET)) {
          homeBehavior = HomeBehavior.DRAWER;
        }
      }

      // Manage home button control.
      setHomeBehavior(homeBehavior != null ? homeBehavior : HomeBehavior.BACK);
    }
  }

  @Override
  public void openSearch() {
    // Opening is skipped while the views are detached.
    if (viewHolder.isAttached()) {
      setSearchOpen(true, AnimationMode.ANIMATE);
    }
  }

  /** The search button was tapped again on the search results: the search panel opens. */
  @Override
  public void refresh() {
    openSearch();
  }

  /** The shown item's title changed (its datasheet was loaded). */
  @Override
  public void onTitleChanged() {
    updateTitle();
  }

  /**
   * Refresh the bottom buttons for the given item.
   */
  @Override
  public void refreshButtons(final Object item) {
    final CatalogItem currentItem = (CatalogItem) item;
    // The buttons are views, so nothing is refreshed while the holder is detached.
    if (!viewHolder.isAttached()) {
      return;
    }

    // Back.
    {
      final boolean isVisible = catalogController.state().buttons.isVisible(CatalogController.CatalogButtons.BACK);
      viewHolder.buttonBar.setButtonVisible(ButtonId.BACK, isVisible);
      if (isVisible) {
        final CatalogItem parentItem = catalogController.state().getNavigator().parentItem();
        final TalrerelButton backActionButton = (TalrerelButton) viewHolder.viewOf(ButtonId.BACK);
        // Button labels are shown only when showsButtonLabels() is true; otherwise the text is
        // cleared below.
        final boolean appNavigationMenu = showsButtonLabels();
        // With a parent the button shows a left arrow; at the root it shows a close icon.
        if (parentItem != null) {
          backActionButton.setStartDrawable(R.drawable.ic_action_arrow_left, 0);
          if (appNavigationMenu) {
            // When the parent is a main-categories or catalogs screen, the label is the generic
            // catalogs string; otherwise it uses the parent's category name, or its catalog name
            // when it has no category.
            final boolean isBottomItem =
                (parentItem.subtype == CatalogItem.ScreenSubtype.MAIN_CATEGORIES) || (parentItem.subtype == CatalogItem.ScreenSubtype.CATALOGS);
            if (isBottomItem) {
              backActionButton.setText(getString(R.string.catalogs));
            } else if (parentItem.category.isPresent()) {
              backActionButton.setText(
                  DisplayNames.categoryLabel(getContext(), parentItem.category.get()));
            } else {
              backActionButton
                  .setText(DisplayNames.catalogLabel(getContext(), parentItem.catalog));
            }
          }
        } else {
          backActionButton
              .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_close, 0, 0, 0);
          if (appNavigationMenu) {
            backActionButton.setText(getString(R.string.close));
          }
        }
        // Clears any text from an earlier refresh when labels are off.
        if (!appNavigationMenu) {
          backActionButton.setText(null);
        }
      }
    }

    // Search.
    {
      final boolean isVisible =
          catalogController.state().buttons.isVisible(CatalogController.CatalogButtons.SEARCH);
      viewHolder.buttonBar.setButtonVisible(ButtonId.SEARCH, isVisible);
      if (isVisible) {
        // The listener captures the item given to this call, so it is replaced on each refresh.
        viewHolder.viewOf(ButtonId.SEARCH).setOnClickListener(v -> onSearchClicked(currentItem, v));

        final StyledView button = (StyledView) viewHolder.buttonBar.getButton(ButtonId.SEARCH);
        // A highlighted search button uses the neutral themable colors; otherwise it uses the
        // opaque colors.
        if (catalogController.state().buttons.isHighlighted(CatalogController.CatalogButtons.SEARCH)) {
          button
              .setBackgroundTint(ResourceUtils
                  .getColorStateListCompat(getContext(), R.color.buttons_themable_neutral_background));
          button.setTopColor(ResourceUtils
              .getColorStateListCompat(getContext(), R.color.button_themable_neutral_top_color));
          button.setDrawableTint(ResourceUtils
              .getColorStateListCompat(getContext(), R.color.button_themable_neutral_top_color));
        } else {
          button.setBackgroundTint(
              ResourceUtils.getColorStateListCompat(getContext(), R.color.buttons_background_opaque));
          button.setTopColor(ResourceUtils
              .getColorStateListCompat(getContext(), R.color.buttons_background_opaque_top_color));
          button.setDrawableTint(ResourceUtils
              .getColorStateListCompat(getContext(), R.color.buttons_background_opaque_top_color));
        }
      }
    }

    // See all.
    {
      final boolean isVisible =
          catalogController.state().buttons.isVisible(CatalogController.CatalogButtons.SEE_ALL);
      viewHolder.buttonBar.setButtonVisible(ButtonId.SEE_ALL, isVisible);
      if (isVisible) {
        // Like search, the listener is rebound to the item of this refresh.
        viewHolder.viewOf(ButtonId.SEE_ALL).setOnClickListener(v -> onSeeAllClicked(currentItem, v));
      }
    }
  }

  /**
   * Manage click on search button.
   */
  private void onSearchClicked(final CatalogItem item, final View v) {
    // The controller decides what searching from this item means.
    catalogController.search(item);
  }

  /**
   * Manage click on see all button.
   */
  private void onSeeAllClicked(final CatalogItem item, final View v) {
    catalogController.seeAll(item);
  }

  /**
   * Opens or closes the search view.
   *
   * @param isOpen Opens or closes search depending on this argument value.
   * @param animationMode Animate or not.
   */
  private void setSearchOpen(final boolean isOpen, final AnimationMode animationMode) {
    // The panel and the controller's activated button change only while the views are attached,
    // but the keyboard is hidden in every case.
    if (viewHolder.isAttached()) {
      viewHolder.searchDelegate.setOpen(isOpen, animationMode);

      if (isOpen) {
        // Keeps the controller's SEARCH activation in step with the panel; handleBack relies on
        // both being set.
        catalogController.activate(CatalogController.CatalogButtons.SEARCH);
      } else {
        catalogController.deactivate(CatalogController.CatalogButtons.SEARCH);
      }
    }

    // Close keyboard.
    ViewUtils.hideKeyboard(getActivity().getCurrentFocus());
  }

  /**
   * Launches the search and
   * {@link #setSearchOpen(boolean, AnimationMode) closes the search view}.
   */
  private void onSearchDismissed() {
    // Does nothing unless the panel is currently open.
    if (viewHolder.isAttached() && viewHolder.searchDelegate.searchOpen) {
      // When the category in the search fields changed, the host refreshes category children
      // before the search is run.
      if (viewHolder.searchDelegate.categoryChanged()) {
        host().refresh(ControllerApp.Refreshable.CATEGORY_CHILDREN);
      }
      // The search is submitted with the controller's shared search state, which the panel's
      // fields edit.
      Controller.products().onFurnitureSearchClicked(catalogController.state().search);
      setSearchOpen(false, AnimationMode.ANIMATE);
    }
  }

  /**
   * Converts the input object into a string used to display the item title
   */
  private String titleOf(final CatalogItem item) {
    final Optional<Category> optionalCategory = item.category;
    final String title;
    // Picks a title by screen type, using item data where the type has a name of its own.
    switch (item.type) {
      case CATALOGS:
      case CATALOGS_FOR_SEARCH:
      case SPRINGBOARD:
        title = getString(R.string.catalogs);
        break;

      case SEARCH_RESULTS:
        title = getString(R.string.search);
        break;

      case DATASHEET:
        // A datasheet prefers its label, then the shortened furniture name of its configuration,
        // then a placeholder.
        if (item.label.isPresent()) {
          title = item.label.get();
        } else {
          final Optional<Configuration> quote = item.configuration();
          if (quote.isPresent()) {
            title =
                DisplayNames.shortenName(getContext(), quote.get().furniture().name(), null);
          } else {
            title = "...";
          }
        }

        break;

      case BOOKMARKS:
        title = getString(R.string.bookmarks);
        break;

      case PARAMETRIC_DIMENSIONS:
      case PARAMETRIC_DIMENSIONS_OPTISSIME:
        title = getString(R.string.dimensions);
        break;

      case PARAMETRIC_ITEM_COUNT:
      case PARAMETRIC_ITEM_COUNT_OPTISSIME:
        title = getString(R.string.door_count);
        break;

      case COLLECTION:
      case COLLECTION_FOR_REPLACEMENT:
        // Uses the collection name when the collection exists and its name is not empty, else the
        // catalog name.
        if (item.collection.isPresent() && !item.collection.get().name().isEmpty()) {
          title = DisplayNames.collectionLabel(getContext(), item.collection.get());
        } else {
          title = DisplayNames.catalogLabel(getContext(), item.catalog);
        }
        break;

      case ALL_CHILDREN:
        title = getString(R.string.all);
        break;

      case DIRECT_CHILDREN:
        // A direct-children screen of main categories is titled as catalogs; otherwise it uses the
        // category name, or the catalog name when there is no category.
        if (item.subtype == CatalogItem.ScreenSubtype.MAIN_CATEGORIES) {
          title = getString(R.string.catalogs);
        } else if (optionalCategory.isPresent()) {
          title = DisplayNames.categoryLabel(getContext(), optionalCategory.get());
        } else {
          title = DisplayNames.catalogLabel(getContext(), item.catalog);
        }
        break;

      default:
        // Unlisted types still get the catalog name, and an error is reported to the host with the
        // category as context.
        title = DisplayNames.catalogLabel(getContext(), item.catalog);
        host().report(ErrorConverter
                .of(new IllegalArgumentException("Display mode not supported by clickable title"))
                .withContext(optionalCategory).report);
    }
    return title;
  }

  /**
   * Return the item currently displayed by the {@link #catalogController}. If
   * none, returns {@link #catalogItem}.
   */
  private CatalogItem currentItem() {
    // Falls back to catalogItem when the controller is gone or its navigator has no current item
    // yet.
    CatalogItem currentItem = catalogController == null ? null
        : catalogController.state().getNavigator().currentItem();
    if (currentItem == null) {
      currentItem = catalogItem;
    }
    return currentItem;
  }

  /**
   * Instantiates this fragment for a single catalog.
   *
   * @param homeCatalogBottomPadding Extra bottom padding of the content.
   * @param controllerKey Key of the controller of this fragment.
   * @param catalogItem {@link CatalogItem} to initially display.
   * @return A fresh new instance of {@link FragmentFactory}.
   */
  public static FragmentFactory newInstance(final int homeCatalogBottomPadding,
                                            final ControllerInstanceKey controllerKey, final CatalogItem catalogItem) {
    // A single catalog: not multi-catalog and no reload, with the given bottom padding.
    return createInstance(false, homeCatalogBottomPadding, controllerKey, false,
        Lists.newArrayList(catalogItem));
  }

  /**
   * Instantiates this fragment as a multi-catalog.
   *
   * @param controllerKey Key of the controller of this fragment.
   * @param reloadState If true, the displayed items must be reloaded.
   * @param catalogItem {@link CatalogItem} to initially display.
   * @return A fresh new instance of {@link FragmentFactory}.
   */
  public static FragmentFactory newInstance(final ControllerInstanceKey controllerKey,
                                            final boolean reloadState, final CatalogItem catalogItem) {
    // A multi-catalog: no extra padding, with the given reload flag.
    return createInstance(true, 0, controllerKey, reloadState,
        Lists.newArrayList(catalogItem));
  }

  private static FragmentFactory createInstance(final boolean multiCatalog,
                                                final int homeBottomPadding, final ControllerInstanceKey controllerKey, final boolean reloadState,
                                                final ArrayList<CatalogItem> catalogItems) {
    // Guarantees that onAttach can read the first item.
    if (catalogItems.isEmpty()) {
      throw new IllegalArgumentException(
          "Cannot create a catalog fragment without items to display !");
    }

    final FragmentFactory fragment = new FragmentFactory();

    final Bundle args = new Bundle();
    // Drawer mode is chosen when the controller key is in the drawer.
    BaseFragment.putArgs(
        args,
        controllerKey.isInDrawer() ? FragmentMode.DRAWER : FragmentMode.NORMAL,
        controllerKey);
    // Fragment.
    args.putBoolean(MULTI_CATALOG_KEY, multiCatalog);
    args.putBoolean(RELOAD_STATE_KEY, reloadState);
    args.putInt(HOME_CATALOG_PADDING_KEY, homeBottomPadding);
    // The list is stored as an ArrayList and read back with the same key in onAttach.
    args.putSerializable(CATALOG_ITEM_KEY, catalogItems);
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Provides the search fields and their hints for the current catalog.
   */
  private final class SearchDelegate extends FieldsDelegate {
    private SearchDelegate() {
    }

    @Override
    public String simpleHint(final Context context, final Field field) {
      return hintFor(context, (FurnitureField) field);
    }

    @Override
    public String simpleLabel(final Context context, final Field field) {
      final FurnitureField furnitureField = (FurnitureField) field;
      return furnitureField.productSheetField.searchName(true);
    }

    @Override
    public String advancedHint(final Context context, final Field field) {
      return hintFor(context, (FurnitureField) field);
    }

    @Override
    public String advancedLabel(final Context context, final Field field) {
      final FurnitureField furnitureField = (FurnitureField) field;
      return furnitureField.productSheetField.searchName(false);
    }

    @Override
    public boolean isAvailable() {
      // Search is reported as available for every catalog.
      return true;
    }

    /**
     * The hint depends on the field's predefined kind; dimension hints use names defined by the
     * current catalog.
     */
    private String hintFor(final Context context, final FurnitureField furnitureField) {
      final CatalogItem currentItem = currentItem();
      final Catalog currentCatalog = currentItem == null ? null : currentItem.catalog;
      // Hints cannot be built without a catalog, so the call fails instead of returning a hint.
      if (currentCatalog == null) {
        throw new IllegalArgumentException("Could not generate hints : no catalog found");
      }
      final String hintFormat;
      if (furnitureField.predefined.isPresent()) {
        switch (furnitureField.predefined.get()) {
          case DIMENSION_X:
            hintFormat = currentCatalog.xDimensionName();
            break;
          case DIMENSION_Y:
            hintFormat = currentCatalog.yDimensionName();
            break;
          case DIMENSION_Z:
            hintFormat = currentCatalog.zDimensionName();
            break;
          case NAME:
            hintFormat = context.getString(R.string.item_name);
            break;
          case COLLECTION:
            hintFormat = context.getString(R.string.collection);
            break;
          case PROVIDER:
            hintFormat = context.getString(R.string.provider);
            break;
          case REFERENCE:
            hintFormat = context.getString(R.string.reference);
            break;
          case SIMPLE_SEARCH:
            hintFormat = context.getString(R.string.search_points);
            break;

          default:
            throw new IllegalArgumentException(
                "Unknown search field : " + furnitureField.predefined.get());
        }
      } else {
        // A field with no predefined kind gets an empty hint.
        hintFormat = "";
      }
      return hintFormat;
    }

    @Override
    public int inputCount(final Field field, final boolean advanced) {
      final FurnitureField furnitureField = (FurnitureField) field;
      // Advanced fields and min/max fields get two inputs (e.g. a minimum and a maximum); any
      // other field gets one.
      return (advanced || furnitureField.searchType.equals(FieldSearchType.MINMAX)) ? 2 : 1;
    }

    @Override
    public int columnCount(final Field ignored, final boolean value) {
      // Two columns when the flag is true, otherwise one.
      return value ? 2 : 1;
    }

    /**
     * Looked up on each call for the current item's catalog, so the fields follow navigation
     * between catalogs.
     */
    private FurnitureFields searchFields() {
      return DataLayer.furnitureFields()
          .forCatalog(FragmentFactory.this.currentItem().catalog);
    }

    @Override
    public boolean hasAdvancedSearch() {
      return searchFields().hasAdvancedSearch();
    }

    @Override
    public List<FurnitureField> advancedFields() {
      return searchFields().advancedFields();
    }

    @Override
    public List<FurnitureField> simpleFields() {
      return searchFields().simpleFields();
    }
  }
}
