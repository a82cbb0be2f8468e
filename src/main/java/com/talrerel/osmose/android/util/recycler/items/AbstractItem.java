package com.talrerel.osmose.android.util.recycler.items;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * A row of an AbstractAdapter. Rows are equal when they are the same object, unless a subclass
 * says otherwise.
 */
public abstract class AbstractItem extends AbstractFlexibleItem<FlexibleViewHolder> {

    @Override
    public boolean equals(final Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
