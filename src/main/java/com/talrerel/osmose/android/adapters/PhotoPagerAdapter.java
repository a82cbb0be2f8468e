/*
 * Pages through a list of Photo objects, creating one ImageView per page when the pager asks for
 * it and removing it when the page is destroyed. The image options come from photoStyle and
 * bitmapConfig. They are built by initialize, or by the first instantiateItem if initialize was
 * never called. Setter calls made after the options exist take effect only when initialize runs
 * again. getItemPosition returns POSITION_NONE, so each notifyDataSetChanged from clear or addAll
 * rebuilds every page.
 */
package com.talrerel.osmose.android.adapters;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.talrerel.osmose.core.files.DirectoryFiles;
import com.talrerel.osmose.core.model.objects.server.Photo;
import com.talrerel.osmose.core.style.PhotoStyle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Pages of photos (an album, the photos of a popup): one image per page, drawn in the chosen
 * {@link PhotoStyle}; a tap on a page goes to the click listener with the photo's title and page.
 */
public final class PhotoPagerAdapter extends PagerAdapter {
  /** Told when the photo of a page is tapped. */
  public interface OnPhotoClickListener {
    void onPhotoClick(String name, int position);
  }

  private final List<Photo> photos = new ArrayList<>();
  /**
   * Defaults used when no setter is called: fit-center and RGB_565.
   */
  private PhotoStyle photoStyle = PhotoStyle.FIT_CENTER;
  private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
  /**
   * Null until built; every page then reuses the same options.
   */
  private RequestOptions options;
  private OnPhotoClickListener clickListener;

  public void setPhotoStyle(final PhotoStyle photoStyle) {
    this.photoStyle = photoStyle;
  }

  public void setBitmapConfig(final Bitmap.Config bitmapConfig) {
    this.bitmapConfig = bitmapConfig;
  }

  /** Builds the image options from the style and bitmap configuration set before. */
  public void initialize() {
    // Any style other than CENTER_CROP is drawn fit-center. Any bitmap config other than
    // ARGB_8888, for example ALPHA_8, decodes as RGB_565.
    RequestOptions base = photoStyle == PhotoStyle.CENTER_CROP ? RequestOptions.centerCropTransform()
        : RequestOptions.fitCenterTransform();
    options = base.format(bitmapConfig == Bitmap.Config.ARGB_8888 ? DecodeFormat.PREFER_ARGB_8888
        : DecodeFormat.PREFER_RGB_565);
  }

  /**
   * Behaves exactly like initialize.
   */
  public void prepare() {
    initialize();
  }

  public void setOnPhotoClickListener(final OnPhotoClickListener clickListener) {
    this.clickListener = clickListener;
  }

  public void clear() {
    photos.clear();
    notifyDataSetChanged();
  }

  public void addAll(final Collection<Photo> newPhotos) {
    // Appends after the current photos and keeps duplicates.
    photos.addAll(newPhotos);
    notifyDataSetChanged();
  }

  public void addPhotos(final Collection<Photo> newPhotos) {
    addAll(newPhotos);
  }

  public Photo getPhoto(final int position) {
    // An out-of-range position throws IndexOutOfBoundsException from the list.
    return photos.get(position);
  }

  @Override
  public int getCount() {
    return photos.size();
  }

  @Override
  public boolean isViewFromObject(final View view, final Object object) {
    // The page object returned by instantiateItem is the ImageView itself.
    return view == object;
  }

  @Override
  public Object instantiateItem(final ViewGroup container, final int position) {
    if (options == null) {
      initialize();
    }
    final Photo photo = photos.get(position);
    final ImageView image = new ImageView(container.getContext());
    // The view's scale type matches the transform chosen in initialize.
    image.setScaleType(photoStyle == PhotoStyle.CENTER_CROP ? ImageView.ScaleType.CENTER_CROP
        : ImageView.ScaleType.FIT_CENTER);
    image.setOnClickListener(v -> {
      if (clickListener != null) {
        // The position is captured when the page is created. Pages are rebuilt after each change,
        // so it stays the photo's index in the list.
        clickListener.onPhotoClick(photo.title(), position);
      }
    });
    container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    Glide.with(image).load(DirectoryFiles.sourceOf(photo.asDocument())).apply(options).into(image);
    return image;
  }

  @Override
  public void destroyItem(final ViewGroup container, final int position, final Object object) {
    final View view = (View) object;
    // Cancels and releases Glide's load for the view before removing it, so a finishing load does
    // not target a detached page.
    Glide.with(view).clear(view);
    container.removeView(view);
  }

  @Override
  public int getItemPosition(final Object object) {
    // Pages are rebuilt after the photos change.
    return POSITION_NONE;
  }
}
