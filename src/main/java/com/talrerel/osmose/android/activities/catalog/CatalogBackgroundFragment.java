/*
 * Keeps at most one catalog background fragment, found by a fixed tag, in the catalog background
 * container, showing either an image loaded from a path or a built-in drawable over a solid color.
 * setBackground and setDefaultBackground look up the current fragment, skip the change when it
 * already shows the requested image, and otherwise add, replace or remove it in a transaction
 * animated by applyTransition. Each replacement flips the color between two resources, so the new
 * fragment's color differs from the one it covers. onCreateView paints that color first and clears
 * it once Glide has delivered the image.
 */
package com.talrerel.osmose.android.activities.catalog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrerel.osmose.android.activities.fragments.BaseFragment;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.GlideUtilsKt;
import com.talrerel.osmose.android.util.ViewUtils;
import com.talrerel.osmose.android.util.views.TalrerelImageView;
import com.talrerel.osmose.core.style.PhotoStyle;

public final class CatalogBackgroundFragment extends BaseFragment {

  /**
   * Shared by every instance and both load paths: center-crop with orientation locked by the
   * helper, and sizeMultiplier 0.75 so Glide decodes at three quarters of the target view size.
   */
  private static final com.bumptech.glide.request.RequestOptions imageOptions =
      GlideUtilsKt
          .lockOrientationForDevice(PhotoStyle.CENTER_CROP)
          .sizeMultiplier(0.75f);

  /**
   * A null imagePath removes any existing background; a path equal to the current fragment's
   * IMAGE_PATH_KEY leaves it alone; any other path adds or replaces. A fragment made by
   * newColorBackground has no IMAGE_PATH_KEY, so the comparison sees null and replaces it.
   */
  public static void setBackground(FragmentManager fm, String imagePath, ViewUtils.Direction direction) {
    CatalogBackgroundFragment backgroundFragment =
        (CatalogBackgroundFragment)
            fm.findFragmentByTag("CatalogFragmentBackgroundTag");
    if (imagePath != null) {
      if (backgroundFragment == null) {
        CatalogBackgroundFragment fragment =
            newImageBackground(imagePath, R.color.background);
        // commitNow runs the transaction synchronously, so the next lookup by tag already finds
        // this fragment.
        applyTransition(direction, fm.beginTransaction())
            .add(
                R.id.fragment_catalog_background_container,
                fragment,
                "CatalogFragmentBackgroundTag")
            .commitNow();
      } else if (!imagePath.equals(
          backgroundFragment.getArguments() != null
              ? backgroundFragment.getArguments().getString("IMAGE_PATH_KEY", null)
              : null)) {
        // Worked case: the current fragment uses background, so the new one gets
        // background_darker; on the next change it flips back to background.
        CatalogBackgroundFragment fragment =
            backgroundFragment.getBackgroundColor() == R.color.background
                ? newImageBackground(imagePath, R.color.background_darker)
                : newImageBackground(imagePath, R.color.background);
        applyTransition(direction, fm.beginTransaction())
            .replace(
                R.id.fragment_catalog_background_container,
                fragment,
                "CatalogFragmentBackgroundTag")
            .commitNow();
      }
    } else if (backgroundFragment != null) {
      // With no image requested the background is dropped entirely, leaving whatever is behind the
      // container.
      applyTransition(direction, fm.beginTransaction()).remove(backgroundFragment).commitNow();
    }
  }

  public static void setDefaultBackground(FragmentManager fm, ViewUtils.Direction direction) {
    CatalogBackgroundFragment backgroundFragment =
        (CatalogBackgroundFragment)
            fm.findFragmentByTag("CatalogFragmentBackgroundTag");
    if (backgroundFragment != null) {
      // A fragment holding an image path has no IMAGE_ID_KEY and reads as -1, which never equals a
      // resource id, so it is always replaced by the default drawable.
      if (R.drawable.catalog_background
          != (backgroundFragment.getArguments() != null
              ? backgroundFragment.getArguments().getInt("IMAGE_ID_KEY", -1)
              : -1)) {
        CatalogBackgroundFragment fragment =
            backgroundFragment.getBackgroundColor() == R.color.background
                ? newColorBackground(R.color.background_darker)
                : newColorBackground(R.color.background);
        applyTransition(direction, fm.beginTransaction())
            .replace(
                R.id.fragment_catalog_background_container,
                fragment,
                "CatalogFragmentBackgroundTag")
            .commitNow();
      }
    } else {
      // With no background yet the default starts on the plain background color.
      CatalogBackgroundFragment fragment = newColorBackground(R.color.background);
      applyTransition(direction, fm.beginTransaction())
          .add(
              R.id.fragment_catalog_background_container,
              fragment,
              "CatalogFragmentBackgroundTag")
          .commitNow();
    }
  }

  /**
   * A null direction leaves the transaction unanimated. REVERSE slides right, any other value
   * slides left, and the same pair is reused for the pop animations.
   */
  private static FragmentTransaction applyTransition(ViewUtils.Direction direction, FragmentTransaction fragmentTransaction) {
    if (direction == null) {
      return fragmentTransaction;
    }
    switch (direction) {
      default:
        return fragmentTransaction.setCustomAnimations(
            R.anim.slide_in_left_fast,
            R.anim.slide_out_left_fast,
            R.anim.slide_in_left_fast,
            R.anim.slide_out_left_fast);
      case REVERSE:
        return fragmentTransaction.setCustomAnimations(
            R.anim.slide_in_right_fast,
            R.anim.slide_out_right_fast,
            R.anim.slide_in_right_fast,
            R.anim.slide_out_right_fast);
    }
  }

  /**
   * Sets only IMAGE_PATH_KEY, never IMAGE_ID_KEY. onCreateView and both setters rely on which key
   * is present to tell the two kinds apart.
   */
  private static CatalogBackgroundFragment newImageBackground(
      String imagePath, int color) {
    CatalogBackgroundFragment fragment = new CatalogBackgroundFragment();
    Bundle args = new Bundle();
    args.putString("IMAGE_PATH_KEY", imagePath);
    args.putInt("BACKGROUND_COLOR_KEY", color);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Always points IMAGE_ID_KEY at catalog_background. setDefaultBackground uses that id to detect
   * a default that is already shown.
   */
  private static CatalogBackgroundFragment newColorBackground(int color) {
    CatalogBackgroundFragment fragment = new CatalogBackgroundFragment();
    Bundle args = new Bundle();
    args.putInt("IMAGE_ID_KEY", R.drawable.catalog_background);
    args.putInt("BACKGROUND_COLOR_KEY", color);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Clears the parent container's own background, keeping its padding, before the variable is
    // reused for the inflated layout.
    ViewUtils.setBackgroundKeepPadding(container, (Drawable) null);
    container =
        (ViewGroup) inflater.inflate(R.layout.fragment_catalog_background, container, false);
    // The layout's first child must be the image view; the cast fails otherwise.
    final TalrerelImageView imageView = (TalrerelImageView) container.getChildAt(0);
    Bundle args = getArguments();
    if (args != null) {
      // The color shows immediately as a placeholder while the image loads.
      container.setBackgroundResource(args.getInt("BACKGROUND_COLOR_KEY", R.color.background));
      if (args.containsKey("IMAGE_PATH_KEY")) {
        final ViewGroup root = container;
        imageView.set(
            com.bumptech.glide.Glide.with(this)
                .load(args.getString("IMAGE_PATH_KEY"))
                .apply(imageOptions)
                .thumbnail(0.1f)
                .listener(
                    new com.bumptech.glide.request.RequestListener() {
                      @Override
                      public boolean onResourceReady(
                          Object resource,
                          Object model,
                          com.bumptech.glide.request.target.Target target,
                          com.bumptech.glide.load.DataSource dataSource,
                          boolean isFirstResource) {
                        // Returning false lets Glide still deliver the resource to the target; the
                        // color behind it is cleared with a delay.
                        ViewUtils.clearBackgroundDelayed(root);
                        return false;
                      }

                      @Override
                      public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
                        // On failure nothing is cleared, so the solid color stays visible.
                        return false;
                      }
                    }));
      } else if (args.containsKey("IMAGE_ID_KEY")) {
        final ViewGroup root = container;
        imageView.set(
            com.bumptech.glide.Glide.with(this)
                .load(args.getInt("IMAGE_ID_KEY"))
                .apply(imageOptions)
                .thumbnail(0.1f)
                .listener(
                    new com.bumptech.glide.request.RequestListener() {
                      @Override
                      public boolean onResourceReady(
                          Object resource,
                          Object model,
                          com.bumptech.glide.request.target.Target target,
                          com.bumptech.glide.load.DataSource dataSource,
                          boolean isFirstResource) {
                        ViewUtils.clearBackgroundDelayed(root);
                        return false;
                      }

                      @Override
                      public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
                        return false;
                      }
                    }));
      }
    }
    return container;
  }

  /**
   * Falls back to background when arguments or the key are missing, which makes the next
   * replacement pick background_darker.
   */
  private int getBackgroundColor() {
    Bundle args = getArguments();
    return args != null ? args.getInt("BACKGROUND_COLOR_KEY", R.color.background) : R.color.background;
  }
}
