/*
 * Lists category children in a recycler grid, one cell per furniture, predefined project or server
 * capture. The list can also hold placeholder cells: spacers, notes and website links, each told
 * apart by its view type. getLayoutRes and bindPlaceholder choose the layout and the binding from
 * that view type. Content cells reset their optional views, then show only the parts that fit the
 * child's kind. Every tap on a cell or one of its buttons goes to the single
 * CategoryChildListListener. Photo loads that fail are reported to the ErrorHandler with the child
 * as context.
 */
package com.talrerel.osmose.android.adapters;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestOptions;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.recycler.AbstractAdapter;
import com.talrerel.osmose.android.util.recycler.items.BaseRecyclerItem;
import com.talrerel.osmose.android.util.recycler.viewholders.AbstractViewHolder;
import com.talrerel.osmose.core.controller.error.ErrorConverter;
import com.talrerel.osmose.core.controller.error.ErrorHandler;
import com.talrerel.osmose.core.database.DatabaseAccess;
import com.talrerel.osmose.core.files.DirectoryFiles;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.CategoryChild;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.objects.server.PredefinedProject;
import com.talrerel.osmose.core.model.objects.server.ServerCapture;
import com.talrerel.osmose.core.style.PhotoStyle;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;
import java.util.ArrayList;
import java.util.List;

/**
 * The content of a category (or of search results, a collection, the bookmarks): one cell per
 * furniture (photo, name, reference, price, and its cart, bookmark, 3D and web buttons), predefined
 * project or server capture (with its 3D button), then the notes, the category's website link and
 * spacers the screen adds. Taps go to the {@link CategoryChildListListener}.
 */
public final class CategoryChildAdapter extends AbstractAdapter<CategoryChildAdapter.CategoryChildItem> {
  /** Told of the taps on the cells. */
  public interface CategoryChildListListener {
    /** True when the click was taken (by a selection). */
    boolean onFurnitureClicked(CategoryChildItem item, Furniture furniture);

    /**
     * Called on a long press on a furniture cell; the press is then taken as handled.
     */
    void onFurnitureLongClicked(CategoryChildItem item, Furniture furniture);

    void onFurnitureAddToCartClicked(CategoryChildItem item, Furniture furniture);

    void onFurnitureBookmarkClicked(CategoryChildItem item, Furniture furniture);

    void onFurnitureVisualizeClicked(CategoryChildItem item, Furniture furniture);

    void onFurnitureWebClicked(CategoryChildItem item, Furniture furniture);

    void onPredefinedProjectVisualizeClicked(CategoryChildItem item, PredefinedProject predefinedProject);

    void onServerCaptureVisualizeClicked(CategoryChildItem item, ServerCapture serverCapture);

    void onCategoryUrlClicked(String url);
  }

  /**
   * View types of the placeholder cells; content cells use the base item's own view type.
   */
  private static final int SPACER_VIEW_TYPE = 1;
  private static final int NOTE_VIEW_TYPE = 2;
  private static final int LINK_VIEW_TYPE = 3;

  /**
   * Receives Glide's photo load failures.
   */
  private final ErrorHandler errorHandler;
  /**
   * When set, its price format replaces each furniture's own catalog; when null, the furniture's
   * catalog is used.
   */
  private final Catalog catalog;
  private final RequestOptions photoOptions;
  /**
   * Also decides the single-column layout.
   */
  private final boolean forVisualization;
  /**
   * Null until setListener; row clicks and link buttons do nothing while it is null.
   */
  private CategoryChildListListener listener;

  public CategoryChildAdapter(final Fragment fragment, final ErrorHandler errorHandler, final Catalog catalog,
      final PhotoStyle photoStyle, final boolean forVisualization) {
    super(fragment);
    this.errorHandler = errorHandler;
    this.catalog = catalog;
    this.photoOptions = photoStyle == PhotoStyle.CENTER_CROP ? RequestOptions.centerCropTransform()
        : RequestOptions.fitCenterTransform();
    this.forVisualization = forVisualization;
  }

  public void setListener(final CategoryChildListListener listener) {
    this.listener = listener;
  }

  /** In the configurator, the cells are shown as one column. */
  public boolean isSingleColumn() {
    return forVisualization;
  }

  /** True when no cell shows content (notes and spacers left out). */
  public boolean hasNoItems() {
    // An empty list, or one holding only placeholders, gives true.
    for (int i = 0; i < getItemCount(); i++) {
      final CategoryChildItem item = getItem(i);
      if (item != null && !item.isPlaceholder()) {
        return false;
      }
    }
    return true;
  }

  /** The cell of {@code child}: the one listed when there is one, else a new one. */
  public CategoryChildItem itemFor(final CategoryChild child) {
    // Returns the first listed content cell whose child is equal to the given one. A new cell is
    // created but not added to the list.
    for (int i = 0; i < getItemCount(); i++) {
      final CategoryChildItem item = getItem(i);
      if (item != null && !item.isPlaceholder() && item.content().equals(child)) {
        return item;
      }
    }
    return new CategoryChildItem(child);
  }

  /** A spacer as high as the toolbar, keeping the first cells visible under it. */
  public CategoryChildItem fullscreenSpacer(final int height) {
    // A spacer placed at the top (not bottom).
    return new CategoryChildItem(false, height);
  }

  /** Redraws the bookmark buttons after the bookmarks changed. */
  public void refreshBookmarks() {
    // Rebinds every cell, so each bookmark button reads the bookmark state again.
    notifyDataSetChanged();
  }

  @Override
  public boolean onItemClickInternal(final CategoryChildItem item, final int position) {
    // Only furniture cells forward a plain click. Projects and captures respond only through their
    // visualize button.
    if (listener == null || item.isPlaceholder() || !(item.content() instanceof Furniture)) {
      return false;
    }
    // The listener's answer decides whether the click is taken.
    return listener.onFurnitureClicked(item, (Furniture) item.content());
  }

  /** A cell: a furniture, predefined project or server capture; a note; a link; or a spacer. */
  public final class CategoryChildItem extends BaseRecyclerItem<CategoryChild, FlexibleViewHolder> {
    /**
     * Only a spacer uses height, notes and links use text, and only links use button and url; the
     * other fields stay null or 0.
     */
    private final int height;
    private final String text;
    private final String button;
    private final String url;

    public CategoryChildItem(final CategoryChild child) {
      super(child);
      this.height = 0;
      this.text = null;
      this.button = null;
      this.url = null;
    }

    /** A spacer of {@code height} pixels at the bottom of the list or (not {@code bottom}) at its top. */
    public CategoryChildItem(final boolean bottom, final int height) {
      super(false, SPACER_VIEW_TYPE);
      this.height = height;
      this.text = null;
      this.button = null;
      this.url = null;
    }

    /** A note under the list. */
    public CategoryChildItem(final String text) {
      super(false, NOTE_VIEW_TYPE);
      this.height = 0;
      this.text = text;
      this.button = null;
      this.url = null;
    }

    /** A link to {@code url}, described by {@code text}, opened by a button labelled {@code button}. */
    public CategoryChildItem(final String text, final String button, final String url) {
      super(false, LINK_VIEW_TYPE);
      this.height = 0;
      this.text = text;
      this.button = button;
      this.url = url;
    }

    @Override
    public int getLayoutRes() {
      if (!isPlaceholder()) {
        return R.layout.item_category_child;
      }
      // Placeholders are told apart by view type; any type other than note or link is drawn as a
      // spacer.
      switch (getItemViewType()) {
        case NOTE_VIEW_TYPE:
          return R.layout.item_category_child_note;
        case LINK_VIEW_TYPE:
          return R.layout.item_category_child_link;
        default:
          return R.layout.item_spacer;
      }
    }

    @Override
    public int getSpanSize(final int spanCount, final int position) {
      // Placeholders span the whole row: in a 3-column grid they take 3 spans, while a content
      // cell takes 1.
      return isPlaceholder() ? spanCount : 1;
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

    @Override
    public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, final FlexibleViewHolder holder,
        final int position, final List<Object> payloads) {
      final View view = holder.itemView;
      if (isPlaceholder()) {
        bindPlaceholder(view);
        return;
      }
      final CategoryChild child = content();
      final ImageView photo = view.findViewById(R.id.item_category_child_photo);
      final TextView name = view.findViewById(R.id.item_category_child_name);
      final TextView reference = view.findViewById(R.id.item_category_child_reference);
      final TextView price = view.findViewById(R.id.item_category_child_price);
      final View cart = view.findViewById(R.id.item_category_child_cart);
      final View bookmark = view.findViewById(R.id.item_category_child_bookmark);
      final View visualize = view.findViewById(R.id.item_category_child_visualize);
      final View web = view.findViewById(R.id.item_category_child_web);
      name.setText(child.name());
      // Holders are recycled, so every optional part is reset first. A holder that showed a
      // furniture can be rebound to a project.
      reference.setVisibility(View.GONE);
      price.setVisibility(View.GONE);
      cart.setVisibility(View.GONE);
      bookmark.setVisibility(View.GONE);
      web.setVisibility(View.GONE);
      view.setOnLongClickListener(null);
      // Stays null for a predefined project and for a capture without a photo, which then gets the
      // placeholder image.
      Object image = null;
      if (child instanceof Furniture) {
        final Furniture furniture = (Furniture) child;
        if (furniture.hasReference()) {
          reference.setText(furniture.reference());
          reference.setVisibility(View.VISIBLE);
        }
        if (furniture.displayPrice() && furniture.price().isPresent()) {
          price.setText(Model.instance().priceAsStringWithMoneySymbol(
              catalog != null ? catalog : furniture.catalog(), furniture.price().get()));
          price.setVisibility(View.VISIBLE);
        }
        cart.setVisibility(View.VISIBLE);
        cart.setOnClickListener(v -> listener.onFurnitureAddToCartClicked(this, furniture));
        bookmark.setVisibility(View.VISIBLE);
        // The bookmark state is read at bind time; refreshBookmarks rebinds every cell to update
        // it.
        bookmark.setSelected(DatabaseAccess.INSTANCE.isBookmarked(furniture.id()));
        bookmark.setOnClickListener(v -> listener.onFurnitureBookmarkClicked(this, furniture));
        // The 3D button is shown only for furnitures that can be displayed.
        visualize.setVisibility(furniture.isDisplayable() ? View.VISIBLE : View.GONE);
        visualize.setOnClickListener(v -> listener.onFurnitureVisualizeClicked(this, furniture));
        if (furniture.hasUrl()) {
          web.setVisibility(View.VISIBLE);
          web.setOnClickListener(v -> listener.onFurnitureWebClicked(this, furniture));
        }
        // Returning true takes the long press.
        view.setOnLongClickListener(v -> {
          listener.onFurnitureLongClicked(this, furniture);
          return true;
        });
        // A furniture's main photo goes to Glide as it is, while a capture's photo goes through
        // DirectoryFiles.sourceOf.
        image = furniture.mainPhoto().orNull();
      } else if (child instanceof PredefinedProject) {
        final PredefinedProject project = (PredefinedProject) child;
        visualize.setVisibility(View.VISIBLE);
        visualize.setOnClickListener(v -> listener.onPredefinedProjectVisualizeClicked(this, project));
      } else if (child instanceof ServerCapture) {
        final ServerCapture capture = (ServerCapture) child;
        visualize.setVisibility(View.VISIBLE);
        visualize.setOnClickListener(v -> listener.onServerCaptureVisualizeClicked(this, capture));
        if (capture.photo().isPresent()) {
          image = DirectoryFiles.sourceOf(capture.photo().get().asDocument());
        }
      }
      if (image != null) {
        Glide.with(photo).load(image).apply(photoOptions).listener(new RequestListener<Drawable>() {
          @Override
          public boolean onLoadFailed(final GlideException e, final Object model, final Target<Drawable> target,
              final boolean isFirstResource) {
            // Glide can pass a null exception; only a non-null exception is reported, with the
            // child as context.
            if (e != null) {
              errorHandler.onError(ErrorConverter.of(e).withContext(child).build());
            }
            // Returning false leaves the failure to Glide's own handling of the target.
            return false;
          }

          @Override
          public boolean onResourceReady(final Drawable resource, final Object model, final Target<Drawable> target,
              final DataSource dataSource, final boolean isFirstResource) {
            // Returning false lets Glide put the drawable into the view.
            return false;
          }
        }).into(photo);
      } else {
        // Clearing cancels the recycled view's earlier request, so a late load cannot replace the
        // placeholder.
        Glide.with(photo).clear(photo);
        photo.setImageResource(R.drawable.placeholder_no_photo);
      }
    }

    private void bindPlaceholder(final View view) {
      switch (getItemViewType()) {
        case NOTE_VIEW_TYPE:
          ((TextView) view.findViewById(R.id.item_category_child_note_text)).setText(text);
          break;
        case LINK_VIEW_TYPE:
          ((TextView) view.findViewById(R.id.item_category_child_link_text)).setText(text);
          final Button open = view.findViewById(R.id.item_category_child_link_button);
          open.setText(button);
          open.setOnClickListener(v -> {
            // The listener is read at click time, so one set after binding still gets the click.
            if (listener != null) {
              listener.onCategoryUrlClicked(url);
            }
          });
          break;
        default:
          // A spacer takes the height it was given, in pixels.
          final ViewGroup.LayoutParams params = view.getLayoutParams();
          params.height = height;
          view.setLayoutParams(params);
      }
    }
  }
}
