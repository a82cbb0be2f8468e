package com.talrerel.osmose.android.util.recycler.items;

import android.view.View;
import android.view.ViewGroup;

import com.talrerel.osmose.android.medley.R;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * A row that wraps one content object, or a placeholder row (a header, a separator, ...) that has
 * no content and carries its own view type. Two content rows are equal when their contents are.
 */
public abstract class BaseRecyclerItem<T, VH extends FlexibleViewHolder> extends AbstractItem<T, VH> {
    private final T content;
    private final boolean placeholder;
    private final int itemViewType;

    protected BaseRecyclerItem(final T content) {
        this.content = content;
        this.placeholder = false;
        this.itemViewType = 0;
    }

    /** A placeholder row of the given view type. */
    protected BaseRecyclerItem(final boolean selected, final int itemViewType) {
        this.content = null;
        this.placeholder = true;
        this.itemViewType = itemViewType;
        setSelectable(selected);
    }

    @Override
    public final T content() {
        return content;
    }

    public final boolean isPlaceholder() {
        return placeholder;
    }

    /** The holder of a row without content; by default {@link #createViewHolder(FlexibleAdapter, View)}'s. */
    public VH createPlaceholderHolder(FlexibleAdapter adapter, View view) {
        return createViewHolder(adapter, view);
    }

    /** The holder of a content row; by default {@link #createTypedViewHolder(FlexibleAdapter, View)}'s. */
    public VH createContentHolder(FlexibleAdapter adapter, View view) {
        return createTypedViewHolder(adapter, view);
    }

    /*
     * Rows written against the names below (CartItemsAdapter, CommentAdapter, RecapAdapter) give
     * their layout in getLayout, bind their content rows in bind and make their holders in
     * createViewHolder (a row without content: it looks up no views) and createTypedViewHolder (a
     * content row). Their placeholder rows are spacers that this class lays out: the int given to
     * the placeholder constructor is then the spacer's height in pixels (and its view type).
     */

    /** The holder of a row without content, which looks up no views. */
    public VH createViewHolder(FlexibleAdapter adapter, View view) {
        throw new UnsupportedOperationException(getClass().getName() + " has no placeholder rows");
    }

    /** The holder of a content row, with the views of its layout. */
    public VH createTypedViewHolder(FlexibleAdapter adapter, View view) {
        throw new UnsupportedOperationException(getClass().getName() + " gives no content holder");
    }

    /** The layout of a content row. */
    public int getLayout() {
        return getLayoutId();
    }

    /** The layout of a content row (the name CommentAdapter and RecapAdapter give it). */
    public int getLayoutId() {
        throw new UnsupportedOperationException(getClass().getName() + " gives no layout");
    }

    /** Fills the holder of a content row. */
    public void bind(FlexibleAdapter adapter, VH holder, int position, List<Object> payloads) {
    }

    @Override
    public int getLayoutRes() {
        return placeholder ? R.layout.item_spacer : getLayout();
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, final VH holder, final int position,
                               final List<Object> payloads) {
        if (placeholder) {
            final ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.height = itemViewType;
            holder.itemView.setLayoutParams(params);
        } else {
            bind(adapter, holder, position, payloads);
        }
    }

    @Override
    public final VH createViewHolder(final View view, final FlexibleAdapter<IFlexible> adapter) {
        return placeholder ? createPlaceholderHolder(adapter, view) : createContentHolder(adapter, view);
    }

    @Override
    public int getItemViewType() {
        return placeholder ? itemViewType : super.getItemViewType();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (placeholder || o == null || o.getClass() != getClass()) {
            return false;
        }
        final BaseRecyclerItem<?, ?> other = (BaseRecyclerItem<?, ?>) o;
        return !other.placeholder && content != null && content.equals(other.content);
    }

    @Override
    public int hashCode() {
        return placeholder || content == null ? System.identityHashCode(this) : content.hashCode();
    }
}
