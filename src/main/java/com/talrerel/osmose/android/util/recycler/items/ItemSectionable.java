package com.talrerel.osmose.android.util.recycler.items;

import android.view.View;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * A row of an AbstractAdapter belonging to the section of an {@link ItemHeader} (none when the
 * header is null). A row without content (a spacer) gets the empty holder.
 */
public abstract class ItemSectionable<CONTENT, VH extends FlexibleViewHolder> extends AbstractItem<CONTENT, FlexibleViewHolder>
        implements ISectionable<FlexibleViewHolder, ItemHeader> {
    private final CONTENT content;
    private ItemHeader header;
    private FlexibleAdapter<IFlexible> boundAdapter;

    /** A row without content; {@code selectable} tells whether it can be selected. */
    protected ItemSectionable(final boolean selectable, final boolean hidden) {
        this.content = null;
        setSelectable(selectable);
        setHidden(hidden);
    }

    protected ItemSectionable(final CONTENT content, final ItemHeader header) {
        this.content = content;
        this.header = header;
    }

    @Override
    public final CONTENT content() {
        return content;
    }

    @Override
    public ItemHeader getHeader() {
        return header;
    }

    @Override
    public void setHeader(final ItemHeader header) {
        this.header = header;
    }

    protected abstract int getLayoutResInternal();

    protected abstract FlexibleViewHolder createViewHolderInternal(FlexibleAdapter<IFlexible> adapter, View itemView);

    protected abstract FlexibleViewHolder createEmptyViewHolderInternal(FlexibleAdapter<IFlexible> adapter, View itemView);

    protected abstract void bindViewHolderInternal(FlexibleAdapter<IFlexible> adapter, FlexibleViewHolder holder,
            int position, List<?> payloads);

    @Override
    public final int getLayoutRes() {
        return getLayoutResInternal();
    }

    @Override
    public final FlexibleViewHolder createViewHolder(final View view, final FlexibleAdapter<IFlexible> adapter) {
        return content == null ? createEmptyViewHolderInternal(adapter, view) : createViewHolderInternal(adapter, view);
    }

    @Override
    public final void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, final FlexibleViewHolder holder,
            final int position, final List<Object> payloads) {
        boundAdapter = adapter;
        bindViewHolderInternal(adapter, holder, position, payloads);
    }

    /** True when the row at {@code position} opens its section: the row before it is of another section. */
    protected final boolean isFirstInSection(final int position) {
        if (position == 0 || boundAdapter == null) {
            return true;
        }
        final IFlexible previous = boundAdapter.getItem(position - 1);
        return !(previous instanceof ISectionable) || ((ISectionable) previous).getHeader() != header;
    }
}
