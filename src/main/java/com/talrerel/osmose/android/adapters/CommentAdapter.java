/*
 * Adapts server comments for a recycler list. Each Comment is wrapped in an item through the
 * static factory. The item names the item_comment layout, builds its holder, and on binding copies
 * the comment's rating, author and text into the holder's views. Holders come in two forms chosen
 * by a flag: the compact form looks up no views, while the full form finds the rating bar and the
 * two text views by id.
 */
package com.talrerel.osmose.android.adapters;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.recycler.AbstractAdapter;
import com.talrerel.osmose.android.util.recycler.items.BaseRecyclerItem;
import com.talrerel.osmose.android.util.recycler.viewholders.AbstractViewHolder;
import com.talrerel.osmose.core.model.objects.server.Comment;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

public final class CommentAdapter extends AbstractAdapter<CommentAdapter.CommentAdapterItem> {

  public CommentAdapter(final Fragment fragment) {
    super(fragment);
  }

  /**
   * Static factory, needed because the item constructor is private.
   */
  public static CommentAdapterItem createItem(final Comment content) {
    return new CommentAdapterItem(content);
  }

  public static final class CommentViewHolder extends AbstractViewHolder {

    private RatingBar ratingBar;
    private TextView authorView;
    private TextView textView;

    /**
     * When compact is true the three view fields stay null, so only a holder built with compact
     * false has views that binding can fill.
     */
    public CommentViewHolder(
        final View v, final FlexibleAdapter recyclerContext, final boolean compact) {
      super(v, recyclerContext);
      if (compact) {
        // nothing to do
      } else {
        ratingBar = v.findViewById(R.id.item_comment_ratingbar);
        authorView = (TextView) v.findViewById(R.id.item_comment_author);
        textView = (TextView) v.findViewById(R.id.item_comment_text);
      }
    }
  }

  public static final class CommentAdapterItem extends BaseRecyclerItem {

    private CommentAdapterItem(final Comment content) {
      super(content);
    }

    @Override
    public final void bindViewHolder(
        final FlexibleAdapter recyclerContext,
        final FlexibleViewHolder holder,
        final int index,
        final List payloads) {
      // The cast relies on the holder having been created by this item. The content is cast back
      // to Comment on each use, matching what the constructor stored.
      final CommentViewHolder viewHolder = (CommentViewHolder) holder;
      viewHolder.ratingBar.setRating(((Comment) content()).rating());
      viewHolder.authorView.setText(((Comment) content()).author());
      viewHolder.textView.setText(((Comment) content()).text());
    }

    @Override
    public final int getLayoutId() {
      return R.layout.item_comment;
    }

    @Override
    public final FlexibleViewHolder createViewHolder(final FlexibleAdapter recyclerContext, final View view) {
      // The untyped path builds the compact holder with no views looked up. The typed path below
      // builds the full one.
      return new CommentViewHolder(view, recyclerContext, true);
    }

    @Override
    public final FlexibleViewHolder createTypedViewHolder(final FlexibleAdapter recyclerContext, final View view) {
      return new CommentViewHolder(view, recyclerContext, false);
    }
  }
}
