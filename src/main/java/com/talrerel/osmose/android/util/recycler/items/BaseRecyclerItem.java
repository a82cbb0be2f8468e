package com.talrerel.osmose.android.util.recycler.items;

import android.view.View;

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

    /** The holder of a placeholder row: by default {@link #createViewHolder(FlexibleAdapter, View)}. */
    public VH createPlaceholderHolder(FlexibleAdapter adapter, View view) {
        return createViewHolder(adapter, view);
    }

    /** The holder of a content row: by default {@link #createTypedViewHolder(FlexibleAdapter, View)}. */
    public VH createContentHolder(FlexibleAdapter adapter, View view) {
        return createTypedViewHolder(adapter, view);
    }

    /** The holder of a placeholder row, for the rows that don't give {@link #createPlaceholderHolder}. */
    public VH createViewHolder(final FlexibleAdapter adapter, final View view) {
        throw new UnsupportedOperationException(getClass().getName() + " has no placeholder holder");
    }

    /** The holder of a content row, for the rows that don't give {@link #createContentHolder}. */
    public VH createTypedViewHolder(final FlexibleAdapter adapter, final View view) {
        throw new UnsupportedOperationException(getClass().getName() + " has no content holder");
    }

    /** The layout of the row, for the rows that don't give {@link #getLayoutRes}. */
    public int getLayoutId() {
        throw new UnsupportedOperationException(getClass().getName() + " has no layout");
    }

    @Override
    public int getLayoutRes() {
        return getLayoutId();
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
