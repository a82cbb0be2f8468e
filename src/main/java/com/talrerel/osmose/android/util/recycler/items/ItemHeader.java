package com.talrerel.osmose.android.util.recycler.items;

import eu.davidea.flexibleadapter.items.AbstractHeaderItem;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * The header row of a section of an AbstractAdapter, showing one content object; the rows of its
 * section ({@link ItemSectionable}) link to it.
 */
public abstract class ItemHeader<CONTENT, VH extends FlexibleViewHolder> extends AbstractHeaderItem<FlexibleViewHolder> {
    private final CONTENT content;

    protected ItemHeader(final CONTENT content) {
        this.content = content;
    }

    public final CONTENT content() {
        return content;
    }

    /** Headers are equal when they show the same content. */
    @Override
    public boolean equals(final Object o) {
        return o instanceof ItemHeader && java.util.Objects.equals(content, ((ItemHeader<?, ?>) o).content);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(content);
    }
}
