/*
 * Shows the categories of one catalog screen in a recycler grid and forwards taps to the catalog
 * controller. onCreate reads the CatalogItem from the arguments and builds a CategoryAdapter whose
 * default photo mode depends on the screen type and the screen mode. onCreateView picks the column
 * count from the effective screen mode. refreshContent chooses a category stream from DataLayer
 * and gathers items on the main thread; on completion, displayItems adds trailing spacer items and
 * decides whether photos are shown. A failed load sets pendingReload, so the error is shown again
 * on the next onStart.
 */
package com.talrerel.osmose.android.activities.catalog;

import static com.talrerel.osmose.android.adapters.CategoryAdapter.DisplayMode.NO_PHOTO;
import static com.talrerel.osmose.android.adapters.CategoryAdapter.DisplayMode.SMALL;
import static com.talrerel.osmose.android.adapters.CategoryAdapter.DisplayMode.TINY_PHOTO;
import static com.talrerel.osmose.android.adapters.CategoryAdapter.DisplayMode.TINY_SIDE_PHOTO;
import static com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController.ScreenMode.FULLSCREEN;
import static com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController.ScreenMode.HOME;
import static com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController.ScreenMode.VISUALIZATION;
import static com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem.ScreenSubtype.CATEGORIES;
import static com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem.ScreenSubtype.MAIN_CATEGORIES;
import static com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem.CatalogItemType.SPRINGBOARD;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.talrerel.osmose.android.activities.fragments.BaseFragment;
import com.talrerel.osmose.android.adapters.CategoryAdapter;
import com.talrerel.osmose.android.interfaces.controllers.BaseController;
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController;
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController.ScreenMode;
import com.talrerel.osmose.android.views.catalog.CatalogView;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.AppPreferences;
import com.talrerel.osmose.android.util.GlideUtilsKt;
import com.talrerel.osmose.android.util.recycler.AbstractAdapter;
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder;
import com.talrerel.osmose.android.util.views.LoadingViews;
import com.talrerel.osmose.android.util.views.ViewController;
import com.talrerel.osmose.core.app.wiring.Controller;
import com.talrerel.osmose.core.app.wiring.ControllerApp;
import com.talrerel.osmose.core.controller.error.ErrorConverter;
import com.talrerel.osmose.core.datalayer.DataLayer;
import com.talrerel.osmose.core.datalayer.cached.CategoryData;
import com.talrerel.osmose.core.style.PhotoStyle;
import com.talrerel.osmose.core.model.objects.server.Category;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Fragment displaying a list / grid of categories
 */
public final class CategoryListFragment
        extends BaseFragment
        implements CatalogView, AbstractAdapter.SelectionListener {

  /**
   * Key under which the category load subscription is stored in the inherited subscriptions map.
   */
  enum Section {
    CATEGORIES
  }

  // STATIC REFERENCES
  private static List<String> randomCategoryNames;
  // VIEWS
  private final CategoryListFragment.ViewHolder views = new CategoryListFragment.ViewHolder();
  // CONTROLLED DATA
  private CategoryAdapter adapter;
  /**
   * Set in onAttach and cleared in onDetach; onCreate and onCreateView depend on it, which
   * Android's lifecycle order allows.
   */
  private CatalogController catalogController;
  // INSTANCE DATA
  private CatalogItem catalogScreen;
  /**
   * True after a failed load until the next refresh begins; while it is true, onStart shows the
   * load error again.
   */
  private boolean pendingReload;

  /**
   * The "CATALOG_ITEM_KEY" key must match the one onCreate reads; the fragment mode is DRAWER when
   * the owner key is in the drawer and NORMAL otherwise.
   */
  public static CategoryListFragment newInstance(CatalogItem catalogItem, BaseController.ControllerInstanceKey ownerKey) {
    final CategoryListFragment fragment = new CategoryListFragment();

    Bundle args = new Bundle();
    BaseFragment.putArgs(args, ownerKey.isInDrawer() ? FragmentMode.DRAWER : FragmentMode.NORMAL, ownerKey);
    args.putSerializable("CATALOG_ITEM_KEY", catalogItem);
    fragment.setArguments(args);

    return fragment;
  }  // Lifecycle

  @Override public final void onAttach(final Context context) {
    super.onAttach(context);
    // All handled activities of the category list will implement this listener
    catalogController =
        getController().findController(controllerKey);
    // A missing controller fails fast here, so later callbacks can use catalogController without
    // null checks until onDetach.
    if (catalogController == null) {
      throw new ClassCastException(getActivity().getLocalClassName()
          + " must implement CatalogController");
    }
  }

  @SuppressWarnings("unchecked") @Override public final void onCreate(final Bundle savedInstanceState) {
    // The list is static, so it is filled only once per process from the asset folder's file
    // names. On IOException it stays empty, and because it is no longer null it is never read
    // again. If it is non-empty, displayItems enables photos even when no category has one.
    if (randomCategoryNames == null) {
      randomCategoryNames = Lists.newArrayList();
      try {
        Collections.addAll(randomCategoryNames, getContext().getAssets().list("randomcategories"));
      } catch (IOException e) {
        Controller.get().reportError(ErrorConverter.convert(e).error);
      }
    }
    super.onCreate(savedInstanceState);

    // The arguments come from newInstance; catalogScreen is read unconditionally below.
    if (getArguments() != null) {
      catalogScreen = (CatalogItem) getArguments().getSerializable("CATALOG_ITEM_KEY");
    }

    // Setup adapter
    final PhotoStyle photoStyle =
        catalogScreen.catalog != null ? GlideUtilsKt.resolvePhotoStyle(catalogScreen.catalog, catalogScreen.parent)
            : PhotoStyle.PARENT_POLICY;

    final boolean useAlternativeSpringboard = getResources().getBoolean(R.bool.use_alternative_springboard);
    final CategoryAdapter.LabelStyle labelStyle = useAlternativeSpringboard ? CategoryAdapter.LabelStyle.WITH_PHOTO
        : CategoryAdapter.LabelStyle.SIMPLE;
    // This is only the default mode: a springboard uses a tiny side or tiny photo, depending on
    // the alternative-springboard resource; otherwise VISUALIZATION uses SMALL and every other
    // mode uses BASIC. displayItems may still switch the adapter to NO_PHOTO.
    final CategoryAdapter.DisplayMode defaultPhotoMode;
    if (catalogScreen.type == SPRINGBOARD) {
      if (useAlternativeSpringboard) {
        defaultPhotoMode = TINY_SIDE_PHOTO;
      } else {
        defaultPhotoMode = TINY_PHOTO;
      }
    } else if (catalogController.getScreenMode() == VISUALIZATION) {
      defaultPhotoMode = SMALL;
    } else {
      defaultPhotoMode = CategoryAdapter.DisplayMode.BASIC;
    }
    adapter = new CategoryAdapter(this, defaultPhotoMode, labelStyle, photoStyle, randomCategoryNames);
    // Registers the fragment so category taps reach onCategorySelected.
    adapter.listeners.add(this);
  }

  @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View v = inflater.inflate(R.layout.fragment_categories, container, false);
    views.attach(v, savedInstanceState);

    // EMPTY VIEW
    TextView emptyView = v.findViewById(android.R.id.empty);
    // The main-categories screen uses a "no catalog" message; every other subtype uses the "no
    // category content" one.
    emptyView.setText(getString(catalogScreen.subtype == MAIN_CATEGORIES ? R.string.no_catalog
        : R.string.no_category_content));

    // RECYCLER
    int spanCount = 1;

    // The span count of 1 is a placeholder; setSpanCount below replaces it with the computed
    // column count.
    RecyclerBuilder builder = RecyclerBuilder.forGrid(views.recyclerView, adapter, spanCount);

    final boolean headersSpanAllColumns = catalogScreen.type == SPRINGBOARD;
    // Determine number of columns from screen mode
    final ScreenMode screenMode = catalogController.getScreenMode();
    final ScreenMode effectiveScreenMode;
    // The controller's fullscreen state overrides the screen mode. For example, HOME with
    // fullscreen set uses the fullscreen column resources.
    if (catalogController.getState().fullscreen) {
      effectiveScreenMode = FULLSCREEN;
    } else {
      effectiveScreenMode = screenMode;
    }
    final int columns;
    // The default label appears before DRAWER, but Java matches case labels regardless of their
    // order, so DRAWER still takes its own branch. FULLSCREEN and any other unlisted mode fall to
    // default.
    switch (effectiveScreenMode) {
      case HOME:
        // Springboard screens have their own column count for each mode, because their section
        // headers span the full row.
        if (headersSpanAllColumns) {
          columns = getResources().getInteger(R.integer.category_recyclers_springboard_inhome_columns);
        } else {
          columns = getResources().getInteger(R.integer.category_recyclers_inhome_columns);
        }
        break;
      case VISUALIZATION:
        if (headersSpanAllColumns) {
          columns = getResources().getInteger(R.integer.category_recyclers_springboard_visualization_columns);
        } else {
          columns = getResources().getInteger(R.integer.category_recyclers_visualization_columns);
        }
        break;
      default:
        if (headersSpanAllColumns) {
          columns = getResources().getInteger(R.integer.category_recyclers_springboard_fullscreen_columns);
        } else {
          columns = getResources().getInteger(R.integer.category_recyclers_columns);
        }
        break;
      case DRAWER:
        if (headersSpanAllColumns) {
          columns = getResources().getInteger(R.integer.category_recyclers_springboard_indrawer_columns);
        } else {
          columns = getResources().getInteger(R.integer.category_recyclers_indrawer_columns);
        }
        break;
    }
    builder = builder.setSpanCount(columns)
        .addHeaderDecoration(getResources().getDimensionPixelOffset(R.dimen.category_recyclers_itemsmargin));

    builder.contentListener = this;
    // Both header layouts take the full row in a multi-column grid.
    builder = builder
        .addFullSpanViewTypes(new int[] {R.layout.item_category_header, R.layout.item_category_header_withphoto});

    builder.emptyView = emptyView;

    setupRecycler(builder);

    views.recyclerView.setHasFixedSize(true);

    // The scroll position is reset here and restored later through refreshRecycler.
    RecyclerScrollHelper.resetScrollPosition(views.recyclerView);

    return v;
  }

  @Override public final void onDestroyView() {
    // This must run before views.detach(), which unbinds and nulls recyclerView.
    RecyclerScrollHelper.saveFirstVisiblePosition(catalogScreen, this.views, views.recyclerView);

    views.detach();

    super.onDestroyView();
  }

  @Override public final void onStart() {
    super.onStart();
    if (pendingReload) {
      showLoadError();
    }
  }

  // INTERACTIONS

  @Override public final void refreshContent(ControllerApp.Refreshable... causes) {
    // If the adapter is not ready, nothing loads and pendingReload keeps its value.
    if (adapter.isReady()) {
      views.loadingView.bindAdapter(adapter);
      pendingReload = false;

      final io.reactivex.Flowable<Category> flowable;
      // A screen without a parent category lists the catalog's root categories; otherwise it lists
      // the parent's children.
      final boolean atCatalogLevel = !catalogScreen.parent.isPresent();
      switch (catalogScreen.type) {
        // Springboard streams are wrapped in withChildren so each category carries its children,
        // which addCategoryItems turns into sections.
        case SPRINGBOARD:
          if (catalogScreen.subtype == MAIN_CATEGORIES) {
            final CategoryData categoryData = DataLayer.categoryData();
            flowable = categoryData.withChildren(categoryData.mainCategories());
          } else {
            if (atCatalogLevel) {
              final CategoryData categoryData = DataLayer.categoryData();
              flowable = categoryData.withChildren(categoryData.getRootCategories(catalogScreen.catalog));
            } else {
              final CategoryData categoryData = DataLayer.categoryData();
              flowable = categoryData.withChildren(categoryData.listChildCategories(catalogScreen.parent.get()));
            }
          }
          break;
        default:
          if (catalogScreen.subtype == MAIN_CATEGORIES) {
            flowable = DataLayer.categoryData().mainCategories();
          } else {
            flowable = atCatalogLevel ? DataLayer.categoryData().getRootCategories(catalogScreen.catalog)
                                        : DataLayer.categoryData().listChildCategories(catalogScreen.parent.get());
          }
      }

      // A fresh list and set are made on every refresh. All callbacks run on the main thread, so
      // these plain collections are only touched there.
      final List<CategoryAdapter.AdapterItem> items = Lists.newArrayList();
      final Set<Boolean> photoFlags = Sets.newHashSet();
      subscriptions.put(Section.CATEGORIES,
          flowable.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
              category -> addCategoryItems(items, photoFlags, category),
              this::onLoadFailed,
              () -> displayItems(items, photoFlags)));
    }
  }

  /**
   * A leaf category becomes one item with no section. A category with children becomes a section
   * shared by its children: parent A with children B and C yields two items, B and C, under
   * section A, and A itself is not added as an item. Only TRUE is ever added to photoFlags, so a
   * non-empty set means at least one added category has a photo.
   */
  private void addCategoryItems(final List<CategoryAdapter.AdapterItem> items, final Set<Boolean> photoFlags,
                                final Category category) {
    if (category.categoryChildren().isEmpty()) {
      items.add(adapter.createItem(category, null));
      if (category.photo().isPresent()) {
        photoFlags.add(Boolean.TRUE);
      }
    } else {
      final CategoryAdapter.CategorySection categorySection = adapter.new CategorySection(category, null);
      for (final Category child : category.categoryChildren()) {
        items.add(adapter.createItem(child, categorySection));
        if (child.photo().isPresent()) {
          photoFlags.add(Boolean.TRUE);
        }
      }
    }
  }

  /**
   * Marks a reload as pending so a later onStart repeats the error, then logs the cause.
   */
  private void onLoadFailed(final Throwable error) {
    pendingReload = true;
    showLoadError();
    Log.e("CategoryListFragment", error.getLocalizedMessage(), error);
  }

  /**
   * Only a non-empty list gets trailing spacer items: one sized to the top margin in FULLSCREEN,
   * and always one sized to the navigation buttons' height. An empty list stays empty.
   */
  private void displayItems(final List<CategoryAdapter.AdapterItem> items, final Set<Boolean> photoFlags) {
    if (!items.isEmpty()) {
      if (catalogController.getScreenMode() == FULLSCREEN) {
        final int topMargin = getController().getTopMargin();
        items.add(adapter.new CategoryItem(false, topMargin, null));
      }
      items.add(adapter.new CategoryItem(true, getResources().getDimensionPixelOffset(R.dimen.navigation_buttons_height),
          null));
    }
    // Example: if the resource flag is true, no category has a photo and the random-name list is
    // empty, the result is false and the adapter switches to NO_PHOTO.
    final boolean hasCategoryPhotos =
        getResources().getBoolean(R.bool.display_category_photos)
            && (!photoFlags.isEmpty() || !randomCategoryNames.isEmpty());
    adapter.photoMode = hasCategoryPhotos ? adapter.defaultPhotoMode : NO_PHOTO;
    adapter.setItems(items);
    views.loadingView.hide();
  }

  @Override public final void onDetach() {
    // Drops the controller reference from onAttach; callbacks that arrive after this point would
    // find it null.
    catalogController = null;

    super.onDetach();
  }

  @Override public final void displayAutomaticHelp() {
    super.displayAutomaticHelp();

    // Clears the category help state only on CATEGORIES screens outside HOME, and only once that
    // help has already been shown.
    if (catalogScreen.subtype == CATEGORIES
        && catalogController.getScreenMode() != HOME
        && AppPreferences.isScreenHelpShown("CATALOG_SCREEN_CATEGORY_ID")) {
      getController().removeState("CATALOG_SCREEN_CATEGORY_ID");
    }
  }

  @SuppressLint("InflateParams") private void showLoadError() {
    // The error carries the screen's parent, so the error display can relate it to the current
    // category level.
    getController().showError(ErrorConverter
        .fromThrowable(new RuntimeException("Cannot load category !"))
        .withMessage(getString(R.string.error_data)).withParent(catalogScreen.parent).error);
  }

  // SELECTION LISTENER

  @Override public final void onCategorySelected(final Category category) {
    // A null category becomes an absent Optional.
    catalogController.selectCategory(catalogScreen, Optional.fromNullable(category));
  }

  @Override public final void refreshRecycler() {
    // Restores the position that onDestroyView saved for this catalog screen.
    RecyclerScrollHelper.restoreScrollPosition(catalogScreen, adapter, views, views.recyclerView);
  }

  // VIEW BINDING

  final static class ViewHolder extends ViewController {

    private RecyclerView recyclerView;
    private LoadingViews.LoadingView loadingView;

    private ViewHolder() {}

    /**
     * Binds the recycler and a loading view with the localized "loading" text; these are nulled
     * again in unbindViews.
     */
    @Override public final void bindViews(final View container, final Bundle savedInstanceState) {
      recyclerView = container.findViewById(R.id.recycler);
      loadingView =
          LoadingViews.create(container, container.getResources().getString(R.string.loading));
    }

    @Override public final void unbindViews() {
      recyclerView = null;
      loadingView = null;
    }
  }
}
