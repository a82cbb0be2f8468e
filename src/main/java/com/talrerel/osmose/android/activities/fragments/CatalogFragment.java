/*
 * Lists catalogs in a recycler and opens the one the user clicks through a catalog controller. The
 * controller is looked up from the host under the key stored in the fragment's arguments.
 * refreshContent streams catalogs from the cached data layer on a computation thread and collects
 * them on the main thread. On completion the collected items, plus trailing spacer entries, go to
 * the adapter in one call. Loading runs only while the adapter is still empty, so once it has
 * data, later refreshes do not reload.
 */
package com.talrerel.osmose.android.activities.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.collect.Lists;
import com.talrerel.osmose.android.activities.BaseActivity;
import com.talrerel.osmose.android.adapters.CatalogAdapter;
import com.talrerel.osmose.android.interfaces.controllers.BaseController;
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController;
import com.talrerel.osmose.android.controllers.ui.catalog.CatalogListener;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder;
import com.talrerel.osmose.core.controller.error.ErrorConverter;
import com.talrerel.osmose.core.app.wiring.ControllerApp;
import com.talrerel.osmose.core.datalayer.DataLayer;
import com.talrerel.osmose.core.datalayer.cached.CachedDataLayer;
import com.talrerel.osmose.core.model.objects.server.Catalog;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public final class CatalogFragment
        extends BaseFragment
        implements CatalogListener {

    private CatalogController catalogController;

    private CatalogAdapter catalogAdapter;

    public static CatalogFragment newInstance(BaseController.ControllerInstanceKey controllerKey) {
        CatalogFragment fragment = new CatalogFragment();
        Bundle args = new Bundle();
        // The mode is chosen from the key's name: any key whose upper-cased name contains DRAWER
        // gives DRAWER mode, and every other key gives NORMAL mode.
        BaseFragment.putArgs(args, controllerKey
                        .name()
                        .toUpperCase()
                        .contains("DRAWER") ? BaseFragment.FragmentMode.DRAWER : BaseFragment.FragmentMode.NORMAL,
                controllerKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.catalogController = (CatalogController) callbacks().getController(controllerKey);
        // A null controller from the host aborts the attach with a ClassCastException naming the
        // activity.
        if (this.catalogController == null) {
            throw new ClassCastException(getActivity()
                    .getLocalClassName() + " must implement CatalogController");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.catalogAdapter = new CatalogAdapter(this);
        this.catalogAdapter.listeners.add(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.basic_recycler, container, false);
        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.recycler);

        recycler.setHasFixedSize(true);

        // The header decoration uses the catalog item margin dimension.
        setupRecycler(RecyclerBuilder.forLinear(recycler, this.catalogAdapter, 1)
                .addHeaderDecoration(getResources()
                        .getDimensionPixelOffset(R.dimen.catalog_recyclers_itemsmargin)));

        return view;
    }

    @Override
    public final void onDetach() {
        this.catalogController = null;
        super.onDetach();
    }

    @Override
    public final void onCatalogClicked(Catalog item) {
        this.catalogController.openCatalog(item);
    }

    @Override
    public final void refreshContent(ControllerApp.Refreshable... on) {
        // Only reloads when the helper approves a refresh for these refreshables and the adapter
        // still has no data.
        if (BaseActivity.helpers.shouldRefresh(null, on) &&
                this.catalogAdapter.getDataCount() <= 0) {
            // This list is filled one catalog at a time on the main thread and handed to the
            // adapter only when the stream completes.
            List<CatalogAdapter.CatalogItem> results = Lists.newArrayList();
            CachedDataLayer dataLayer = DataLayer.cachedLayer();
            boolean catalogFiltered = this.catalogController.isCatalogFiltered();
            // load the catalogs off the main thread
            Flowable<Catalog> catalogs = Flowable.create(
                            new CachedDataLayer.CatalogOnSubscribe(dataLayer, catalogFiltered),
                            BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.computation());
            // The subscription is stored under the CATALOG key of this fragment's subscription
            // holder.
            this.subscriptions.add(Screen.CATALOG,
                    catalogs
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(catalog -> addCatalog(results, catalog),
                                    error -> showError(error),
                                    () -> addItems(results)));
        }
    }

    private void addCatalog(List<CatalogAdapter.CatalogItem> results, Catalog catalog) {
        results.add(this.catalogAdapter.new CatalogItem(catalog));
    }

    private void showError(Throwable throwable) {
        // The error is converted to a message, falling back to the generic error string when the
        // conversion yields no message of its own.
        callbacks().showError(ErrorConverter.from(throwable)
                .withDefaultMessage(getString(R.string.error_generic)).message);
    }

    private void addItems(List<CatalogAdapter.CatalogItem> results) {
        // Spacer entries are added only after at least one catalog; an empty result is passed to
        // the adapter as is.
        if (!results.isEmpty()) {
            if (this.catalogController.getScreenMode() ==
                    CatalogController.ScreenMode.FULLSCREEN) {
                // In fullscreen mode an entry built from false and the header height follows the
                // catalogs, then every non-empty list ends with one built from true and the
                // navigation buttons height; two catalogs in fullscreen give four entries.
                results.add(this.catalogAdapter.new CatalogItem(
                                false,
                                callbacks().getHeaderHeight())
                );
            }
            results.add(this.catalogAdapter.new CatalogItem(
                            true,
                            getResources().getDimensionPixelOffset(R.dimen.navigation_buttons_height))
            );
        }
        this.catalogAdapter.setItems(results);
    }

    enum Screen {
        CATALOG
    }
}
