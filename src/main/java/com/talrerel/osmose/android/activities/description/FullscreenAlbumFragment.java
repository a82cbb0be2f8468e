/*
 * Shows a furniture's album photos full screen in a swipeable pager, fed by the description
 * presenter taken from the catalog controller in the registry. onAttach registers the fragment
 * with the presenter and onDetach unregisters it, so the presenter is set only between those two
 * calls. onCreateView fills the pager adapter if the furniture is already loaded, and
 * refreshAlbumPhotos refills it from the model later. Any tap, on the background or on a photo,
 * goes to the presenter's onAlbumClicked.
 */
package com.talrerel.osmose.android.activities.description;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrerel.osmose.android.activities.fragments.BaseFragment;
import com.talrerel.osmose.android.adapters.PhotoPagerAdapter;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogController;
import com.talrerel.osmose.android.presenter.catalog.description.FurnitureDescriptionController;
import com.talrerel.osmose.android.presenter.catalog.description.FurnitureDescriptionView;
import com.talrerel.osmose.core.style.PhotoStyle;

/**
 * This fragment displays a full screen slide show of the album linked to a furniture.
 */
public final class FullscreenAlbumFragment extends BaseFragment implements FurnitureDescriptionView {
    private FurnitureDescriptionController presenter;
    private PhotoPagerAdapter photoAdapter;

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        // controllerKey comes from BaseFragment; the registry entry under it must be a
        // CatalogController or this cast throws.
        presenter = ((CatalogController) getControllerRegistry().get(controllerKey))
                .getDescriptionController();
        presenter.attachView(this);
    }

    @Override
    public final View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstance) {
        final View root = inflater.inflate(R.layout.fragment_fullscreen_album, container, false);
        root.setOnClickListener(this::onViewClick);

        final ViewPager pager = (ViewPager) root.findViewById(R.id.fragment_fullscreen_album_pager);
        photoAdapter = new PhotoPagerAdapter();
        photoAdapter.setPhotoStyle(PhotoStyle.FIT_CENTER);
        photoAdapter.setBitmapConfig(Bitmap.Config.ARGB_8888);
        photoAdapter.prepare();
        // When the furniture is not loaded yet, the pager starts empty and only refreshAlbumPhotos
        // can fill it.
        if (presenter.getModel().isFurnitureLoaded()) {
            photoAdapter.addPhotos(presenter.getModel().furnitureData.furniture().albumPhotos());
        }
        photoAdapter.setOnPhotoClickListener(this::onItemClick);
        pager.setAdapter(photoAdapter);

        // Sets current item if necessary (default is 0).
        final int initialPosition = getArguments().getInt("INITIAL_POSITION_KEY", 0);
        if (initialPosition != 0) {
            pager.setCurrentItem(initialPosition);
        }

        return root;
    }

    private void onViewClick(final View v) {
        presenter.onAlbumClicked();
    }

    private void onItemClick(final String name, final int position) {
        presenter.onAlbumClicked();
    }

    @Override
    public final void onDetach() {
        presenter.detachView(this);
        presenter = null;
        super.onDetach();
    }

    @Override
    public final void refreshAlbumPhotos() {
        // photoAdapter is null until onCreateView runs, so a refresh arriving before the view
        // exists is ignored.
        if (presenter.getModel().isFurnitureLoaded() && photoAdapter != null) {
            // Clearing first keeps a second refresh from appending the same photos twice.
            photoAdapter.clear();
            photoAdapter.addPhotos(presenter.getModel().furnitureData.furniture().albumPhotos());
        }
    }
}
