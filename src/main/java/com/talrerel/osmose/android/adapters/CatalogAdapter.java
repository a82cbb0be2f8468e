package com.talrerel.osmose.android.adapters;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.talrerel.osmose.android.controllers.ui.catalog.CatalogListener;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.recycler.AbstractAdapter;
import com.talrerel.osmose.android.util.recycler.items.BaseRecyclerItem;
import com.talrerel.osmose.android.util.recycler.viewholders.AbstractViewHolder;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;
import java.util.ArrayList;
import java.util.List;

/**
 * The list of catalogs: one row per catalog (its name), and spacer rows keeping the list clear of
 * the toolbar (top) and of the bottom buttons (bottom). A tap on a catalog goes to the listeners.
 */
public final class CatalogAdapter extends AbstractAdapter<CatalogAdapter.CatalogItem> {
  private static final int SPACER_VIEW_TYPE = 1;

  public final List<CatalogListener> listeners = new ArrayList<>();

  public CatalogAdapter(final Fragment fragment) {
    super(fragment);
  }

  /** The number of catalogs listed (spacers left out). */
  public int getDataCount() {
    int count = 0;
    for (int i = 0; i < getItemCount(); i++) {
      final CatalogItem item = getItem(i);
      if (item != null && !item.isPlaceholder()) {
        count++;
      }
    }
    return count;
  }

  @Override
  public boolean onItemClickInternal(final CatalogItem item, final int position) {
    if (item.isPlaceholder()) {
      return false;
    }
    for (final CatalogListener listener : new ArrayList<>(listeners)) {
      listener.onCatalogClicked(item.content());
    }
    return true;
  }

  /** The row of a catalog, or a spacer. */
  public final class CatalogItem extends BaseRecyclerItem<Catalog, FlexibleViewHolder> {
    private final int spacerHeight;

    public CatalogItem(final Catalog catalog) {
      super(catalog);
      this.spacerHeight = 0;
    }

    /** A spacer of {@code height} pixels, at the bottom of the list or (not {@code bottom}) at its top. */
    public CatalogItem(final boolean bottom, final int height) {
      super(false, SPACER_VIEW_TYPE);
      this.spacerHeight = height;
    }

    @Override
    public int getLayoutRes() {
      return isPlaceholder() ? R.layout.item_spacer : R.layout.item_catalog;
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
      if (isPlaceholder()) {
        final ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        params.height = spacerHeight;
        holder.itemView.setLayoutParams(params);
      } else {
        ((TextView) holder.itemView.findViewById(R.id.item_catalog_name)).setText(content().name());
      }
    }
  }
}
