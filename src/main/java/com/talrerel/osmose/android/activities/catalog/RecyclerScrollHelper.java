/*
 * Static helpers that record a catalog item's first visible row, later scroll back to it once, and
 * hide the recycler instantly or fade it back in.
 */
package com.talrerel.osmose.android.activities.catalog;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem;
import com.talrerel.osmose.android.util.ViewUtils;
import com.talrerel.osmose.android.util.recycler.AbstractAdapter;
import com.talrerel.osmose.android.util.views.ViewController;

final class RecyclerScrollHelper {
  /**
   * Only hides the list instantly with a fade-out; the scroll position itself is untouched.
   */
  static void resetScrollPosition(RecyclerView recycler) {
    ViewUtils.AnimationBuilder animation =
        ViewUtils.AnimationBuilder.of(recycler, ViewUtils.AnimationType.FADE_OUT);
    animation.mode = ViewUtils.AnimationMode.INSTANT;
    animation.start();
  }

  static void saveFirstVisiblePosition(
      final CatalogItem catalogItem, final ViewController owner, final RecyclerView recycler) {
    if (owner.isAttached() && catalogItem != null) {
      // Assumes the recycler uses a LinearLayoutManager.
      int position = ((LinearLayoutManager) recycler.getLayoutManager()).findFirstVisibleItemPosition();
      catalogItem.savedScrollPosition = Optional.of(position);
    }
  }

  static void restoreScrollPosition(
      final CatalogItem catalogItem,
      final AbstractAdapter adapter,
      final ViewController owner,
      final RecyclerView recycler) {
    if (!owner.isAttached()) {
      return;
    }
    Optional<Integer> restorePosition = Optional.absent();
    if (catalogItem != null) {
      restorePosition = catalogItem.savedScrollPosition;
      // The saved position is consumed, so it is restored at most once.
      catalogItem.savedScrollPosition = Optional.absent();
    }
    // Out-of-range positions are skipped; a saved 12 with 10 items does nothing.
    if (restorePosition.isPresent() && restorePosition.get() < adapter.getItemCount()) {
      ViewUtils.scrollToPositionWhenShown(owner, recycler, restorePosition.get(), false, null);
    }
    ViewUtils.AnimationBuilder animation =
        ViewUtils.AnimationBuilder.of(recycler, ViewUtils.AnimationType.FADE_IN);
    // The 100 ms fade-in runs whether or not a position was restored.
    animation.delay = 100L;
    animation.start();
  }
}
