/*
 * Lists bookmarked furnitures as selectable rows, followed by a footer row that has no content.
 * createItem and createFooter build the rows, setItems replaces the whole list with them, and
 * removeItems drops the rows whose furniture is in a given collection. Binding draws a row's name,
 * its optional reference and its main photo, and marks the row activated while it is selected. The
 * footer binds nothing.
 */
package com.talrerel.osmose.android.adapters;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.recycler.AbstractAdapter;
import com.talrerel.osmose.android.util.recycler.items.BaseRecyclerItem;
import com.talrerel.osmose.android.util.recycler.viewholders.AbstractViewHolder;
import com.talrerel.osmose.core.model.objects.server.Category;
import com.talrerel.osmose.core.model.objects.server.Furniture;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * The bookmarked furnitures (BookmarkFragments): one row per furniture (photo, name, reference),
 * then the list's footer. Rows can be selected to be taken out of the bookmarks.
 */
public final class BookmarksAdapter extends AbstractAdapter<BookmarksAdapter.BookmarkItem> {

    public BookmarksAdapter(final Fragment fragment) {
        super(fragment);
    }

    /** The row of a furniture. */
    public BookmarkItem createItem(final Furniture furniture) {
        // A content row, which can be selected.
        return new BookmarkItem(furniture);
    }

    /** The footer closing the list of the bookmarks opened from [category] (absent outside the catalogue). */
    public BookmarkItem createFooter(final Optional<Category> category) {
        return new BookmarkItem();
    }

    /** Shows [items] (rows made by createItem and createFooter) instead of the current ones. */
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setItems(final List items) {
        // The adapter gets its own typed copy of the caller's list.
        super.setItems(new ArrayList<BookmarkItem>(items));
    }

    /** Takes out the rows of the given furnitures. */
    public void removeItems(final Collection<?> furnitures) {
        // Walks from the end so that a removal does not shift the rows not yet visited. If rows 1
        // and 2 both match, row 2 goes first and row 1 keeps its position.
        for (int position = getItemCount() - 1; position >= 0; position--) {
            final BookmarkItem item = getItem(position);
            // A position without an item is skipped.
            if (item != null && furnitures.contains(item.content())) {
                removeItem(position);
            }
        }
    }

    /** A furniture's row, or the footer (a row without content). */
    public final class BookmarkItem extends BaseRecyclerItem<Furniture, FlexibleViewHolder> {

        private BookmarkItem(final Furniture furniture) {
            super(furniture);
            // Only content rows are made selectable; the footer is not.
            setSelectable(true);
        }

        private BookmarkItem() {
            // The footer is the placeholder form of the item and is built with the footer layout
            // id.
            super(false, R.layout.utils_list_footer);
        }

        @Override
        public int getLayoutRes() {
            // The footer and a furniture row use different layouts.
            return isPlaceholder() ? R.layout.utils_list_footer : R.layout.item_bookmark;
        }

        @Override
        public FlexibleViewHolder createViewHolder(final FlexibleAdapter adapter, final View view) {
            return new AbstractViewHolder(view, adapter) {
            };
        }

        @Override
        public FlexibleViewHolder createTypedViewHolder(final FlexibleAdapter adapter, final View view) {
            return new AbstractViewHolder(view, adapter) {
            };
        }

        @Override
        public void bindViewHolder(final FlexibleAdapter adapter, final FlexibleViewHolder holder, final int position,
                                   final List payloads) {
            // The footer has nothing to bind.
            if (isPlaceholder()) {
                return;
            }
            final Furniture furniture = content();
            final View view = holder.itemView;
            // The activated state shows whether the row is selected.
            view.setActivated(isSelected(position));
            ((TextView) view.findViewById(R.id.item_bookmark_name)).setText(furniture.name());
            final TextView reference = view.findViewById(R.id.item_bookmark_reference);
            // The reference is hidden when absent, so a recycled row does not keep an earlier
            // furniture's text.
            if (furniture.hasReference()) {
                reference.setText(furniture.reference());
                reference.setVisibility(View.VISIBLE);
            } else {
                reference.setVisibility(View.GONE);
            }
            final ImageView photo = view.findViewById(R.id.item_bookmark_photo);
            // A furniture without a main photo gets the placeholder drawable; otherwise the photo
            // is loaded through the base adapter's request manager.
            final Object image = furniture.mainPhoto().orNull();
            if (image == null) {
                photo.setImageResource(R.drawable.placeholder_no_photo);
            } else {
                getRequestManager(view.getContext()).load(image).into(photo);
            }
        }
    }
}
