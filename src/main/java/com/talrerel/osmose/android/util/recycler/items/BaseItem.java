package com.talrerel.osmose.android.util.recycler.items;

import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * A row of the app's lists that a {@link com.talrerel.osmose.android.util.recycler.RecyclerActionMode}
 * can select: one content object shown in a VH holder.
 */
public abstract class BaseItem<CONTENT, VH extends FlexibleViewHolder> extends AbstractItem<CONTENT, VH> {
}
