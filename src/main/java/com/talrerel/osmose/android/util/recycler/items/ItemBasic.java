/*
 * Adapts a content row to the adapter's callbacks: each final override forwards its arguments
 * unchanged to the matching abstract *Internal hook, so subclasses supply layout, holders and
 * binding only through those four hooks.
 */
package com.talrerel.osmose.android.util.recycler.items;

import android.view.View;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * A content row whose subclass gives its layout, its holders (the content one and the one of an
 * empty row) and its binding through the *Internal methods.
 */
public abstract class ItemBasic<T, VH extends FlexibleViewHolder> extends BaseRecyclerItem<T, VH> {

    protected ItemBasic(final T content) {
        super(content);
    }

    protected abstract int getLayoutResInternal();

    protected abstract VH createViewHolderInternal(FlexibleAdapter<?> adapter, View itemView);

    protected abstract VH createEmptyViewHolderInternal(FlexibleAdapter<?> adapter, View itemView);

    /**
     * The hook takes the wider FlexibleAdapter<?> and List<?>, so implementations can read the
     * payloads but cannot add to them.
     */
    protected abstract void bindViewHolderInternal(FlexibleAdapter<?> adapter, VH holder, int position, List<?> payloads);

    @Override
    public final int getLayoutRes() {
        return getLayoutResInternal();
    }

    /**
     * This class never chooses between the placeholder and content holders itself; it only maps
     * each request to its hook.
     */
    @Override
    public final VH createPlaceholderHolder(final FlexibleAdapter adapter, final View view) {
        return createEmptyViewHolderInternal(adapter, view);
    }

    @Override
    public final VH createContentHolder(final FlexibleAdapter adapter, final View view) {
        return createViewHolderInternal(adapter, view);
    }

    @Override
    public final void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, final VH holder, final int position,
                                     final List<Object> payloads) {
        // The payloads pass through as given, so an empty list still asks the subclass for a full
        // bind.
        bindViewHolderInternal(adapter, holder, position, payloads);
    }
}
