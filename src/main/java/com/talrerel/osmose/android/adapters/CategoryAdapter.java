package com.talrerel.osmose.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.recycler.AbstractAdapter;
import com.talrerel.osmose.android.util.recycler.items.BaseRecyclerItem;
import com.talrerel.osmose.android.util.recycler.viewholders.AbstractViewHolder;
import com.talrerel.osmose.android.views.catalog.CatalogView;
import com.talrerel.osmose.core.files.DirectoryFiles;
import com.talrerel.osmose.core.model.objects.server.Category;
import com.talrerel.osmose.core.model.objects.server.Photo;
import com.talrerel.osmose.core.style.PhotoStyle;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;
import java.util.ArrayList;
import java.util.List;

/**
 * The grid of categories: one cell per category (its photo in the current {@link DisplayMode},
 * and its name), the children of a category grouped under its section header, and spacer cells
 * keeping the grid clear of the toolbar and of the bottom buttons. A tap on a category goes to the
 * {@link CatalogView} listeners.
 */
public final class CategoryAdapter extends AbstractAdapter<CategoryAdapter.AdapterItem> {
  /** How the category photos are shown. */
  public enum DisplayMode {
    BASIC,
    SMALL,
    TINY_PHOTO,
    TINY_SIDE_PHOTO,
    NO_PHOTO
  }

  /** Where the name goes: under the photo, or over it. */
  public enum LabelStyle {
    SIMPLE,
    WITH_PHOTO
  }

  private static final int SPACER_VIEW_TYPE = 1;

  public final List<CatalogView> listeners = new ArrayList<>();
  /** The photo mode used when categories have photos. */
  public final DisplayMode defaultPhotoMode;
  /** The photo mode of the cells now bound. */
  public DisplayMode photoMode;
  private final LabelStyle labelStyle;
  private final RequestOptions photoOptions;
  private final List<String> randomCategoryNames;
  private RecyclerView recyclerView;

  public CategoryAdapter(final Fragment fragment, final DisplayMode defaultPhotoMode, final LabelStyle labelStyle,
      final PhotoStyle photoStyle, final List<String> randomCategoryNames) {
    super(fragment);
    this.defaultPhotoMode = defaultPhotoMode;
    this.photoMode = defaultPhotoMode;
    this.labelStyle = labelStyle;
    this.photoOptions = photoStyle == PhotoStyle.CENTER_CROP ? RequestOptions.centerCropTransform()
        : RequestOptions.fitCenterTransform();
    this.randomCategoryNames = randomCategoryNames;
    setDisplayHeadersAtStartUp(true);
  }

  /** True once the grid is shown in a list. */
  public boolean isReady() {
    return recyclerView != null;
  }

  @Override
  public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    this.recyclerView = recyclerView;
  }

  @Override
  public void onDetachedFromRecyclerView(final RecyclerView recyclerView) {
    this.recyclerView = null;
    super.onDetachedFromRecyclerView(recyclerView);
  }

  /** The cell of {@code category}, under {@code section} when it is a child of a listed category. */
  public CategoryItem createItem(final Category category, final CategorySection section) {
    return new CategoryItem(category, section);
  }

  @Override
  public boolean onItemClickInternal(final AdapterItem item, final int position) {
    if (item.isPlaceholder()) {
      return false;
    }
    for (final CatalogView listener : new ArrayList<>(listeners)) {
      listener.onCategorySelected(item.content());
    }
    return true;
  }

  /** The photo cells show, by the photo mode; none in {@link DisplayMode#NO_PHOTO}. */
  private int photoHeightDp() {
    switch (photoMode) {
      case BASIC:
        return 160;
      case SMALL:
        return 96;
      case TINY_PHOTO:
      case TINY_SIDE_PHOTO:
        return 48;
      default:
        return 0;
    }
  }

  /** A cell of the grid: a category, or a spacer. */
  public abstract class AdapterItem extends BaseRecyclerItem<Category, FlexibleViewHolder>
      implements ISectionable<FlexibleViewHolder, CategorySection> {
    private CategorySection header;

    AdapterItem(final Category category, final CategorySection header) {
      super(category);
      this.header = header;
    }

    AdapterItem(final int viewType, final CategorySection header) {
      super(false, viewType);
      this.header = header;
    }

    @Override
    public CategorySection getHeader() {
      return header;
    }

    @Override
    public void setHeader(final CategorySection header) {
      this.header = header;
    }

    @Override
    public FlexibleViewHolder createPlaceholderHolder(final FlexibleAdapter adapter, final View view) {
      return new AbstractViewHolder(view, adapter) {
      };
    }

    @Override
    public FlexibleViewHolder createContentHolder(final FlexibleAdapter adapter, final View view) {
      return new AbstractViewHolder(view, adapter) {
      };
    }
  }

  /** The cell of a category, or a spacer of a given height. */
  public final class CategoryItem extends AdapterItem {
    private final int spacerHeight;

    CategoryItem(final Category category, final CategorySection header) {
      super(category, header);
      this.spacerHeight = 0;
    }

    /** A spacer of {@code height} pixels at the bottom of the grid or (not {@code bottom}) at its top. */
    public CategoryItem(final boolean bottom, final int height, final CategorySection header) {
      super(SPACER_VIEW_TYPE, header);
      this.spacerHeight = height;
    }

    @Override
    public int getLayoutRes() {
      return isPlaceholder() ? R.layout.item_spacer : R.layout.item_category;
    }

    @Override
    public int getSpanSize(final int spanCount, final int position) {
      return isPlaceholder() ? spanCount : 1;
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, final FlexibleViewHolder holder,
        final int position, final List<Object> payloads) {
      if (isPlaceholder()) {
        final ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        params.height = spacerHeight;
        holder.itemView.setLayoutParams(params);
        return;
      }
      final Category category = content();
      final TextView name = holder.itemView.findViewById(R.id.item_category_name);
      final ImageView photo = holder.itemView.findViewById(R.id.item_category_photo);
      name.setText(category.name());
      if (labelStyle == LabelStyle.WITH_PHOTO && category.photo().isPresent()) {
        name.setBackgroundColor(0x80000000);
      } else {
        name.setBackground(null);
      }
      final int heightDp = photoHeightDp();
      final boolean showPhoto = heightDp > 0 && (category.photo().isPresent() || !randomCategoryNames.isEmpty());
      photo.setVisibility(showPhoto ? View.VISIBLE : View.GONE);
      if (showPhoto) {
        photo.getLayoutParams().height =
            (int) (heightDp * holder.itemView.getResources().getDisplayMetrics().density);
        if (category.photo().isPresent()) {
          final Photo image = category.photo().get();
          Glide.with(photo).load(DirectoryFiles.sourceOf(image.asDocument())).apply(photoOptions).into(photo);
        } else {
          Glide.with(photo).clear(photo);
        }
      }
    }
  }

  /** The header of the children of a category. */
  public final class CategorySection extends AbstractHeaderItem<FlexibleViewHolder> {
    private final Category category;
    private final CategorySection parent;

    public CategorySection(final Category category, final CategorySection parent) {
      this.category = category;
      this.parent = parent;
    }

    @Override
    public boolean equals(final Object o) {
      return o instanceof CategorySection && ((CategorySection) o).category.equals(category);
    }

    @Override
    public int hashCode() {
      return category.hashCode();
    }

    @Override
    public int getLayoutRes() {
      return labelStyle == LabelStyle.WITH_PHOTO ? R.layout.item_category_header_withphoto : R.layout.item_category_header;
    }

    @Override
    public FlexibleViewHolder createViewHolder(final View view, final FlexibleAdapter<IFlexible> adapter) {
      return new AbstractViewHolder(view, adapter) {
      };
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, final FlexibleViewHolder holder,
        final int position, final List<Object> payloads) {
      ((TextView) holder.itemView.findViewById(R.id.item_category_header_name)).setText(
          parent == null ? category.name() : parent.category.name() + " / " + category.name());
      final ImageView photo = holder.itemView.findViewById(R.id.item_category_header_photo);
      if (photo != null) {
        if (category.photo().isPresent()) {
          Glide.with(photo).load(DirectoryFiles.sourceOf(category.photo().get().asDocument())).apply(photoOptions).into(photo);
        } else {
          Glide.with(photo).clear(photo);
        }
      }
    }
  }
}
