package com.talrerel.osmose.android.util.recycler.items;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * A row of an AbstractAdapter, showing one content object in a VH holder. Rows are equal when
 * they are the same object, unless a subclass says otherwise.
 */
public abstract class AbstractItem<CONTENT, VH extends FlexibleViewHolder> extends AbstractFlexibleItem<VH> {

    /** The object the row shows; null for a row without content. */
    public abstract CONTENT content();

    @Override
    public boolean equals(final Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
