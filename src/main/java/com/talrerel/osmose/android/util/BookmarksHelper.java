/*
 * Wraps the bookmark feature for the UI. A boolean resource says whether the feature is on, and
 * lookups go to the DatabaseAccess singleton. Adding and removing go through Controller.products()
 * as reactive streams whose subscriptions are stored in the caller's SubscriptionHelper under one
 * shared key. Results reach a Callback<Boolean> holding the new state (true after an add, false
 * after a remove), and errors go to the given Consumer.
 */
package com.talrerel.osmose.android.util;

import android.app.Activity;
import android.content.Context;

import com.talrerel.osmose.android.drawer.model.NavigationItem;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.interfaces.activities.BaseActivityInterface;
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper;
import com.talrerel.osmose.core.app.wiring.Controller;
import com.talrerel.osmose.core.database.DatabaseAccess;
import com.talrerel.osmose.core.model.enums.category_child.ChildType;
import com.talrerel.osmose.core.model.objects.server.CategoryChild;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.utils.functions.Callback;

import java.util.ArrayList;
import java.util.List;

public final class BookmarksHelper {
    public static boolean isBookmarksEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.enable_bookmarks);
    }

    public static void openBookmarks(Activity activity, BaseActivityInterface baseActivityInterface) {
        // Clears pending crouton messages on this activity before moving to the bookmarks screen.
        de.keyboardsurfer.android.widget.crouton.Crouton.clearCroutonsForActivity(activity);
        baseActivityInterface.onNavigationItemSelected(NavigationItem.findByType(NavigationItem.Type.BOOKMARKS));
    }

    public static boolean isBookmarked(Furniture furniture) {
        // A null furniture counts as not bookmarked; otherwise the local database decides by id.
        return furniture != null && DatabaseAccess.getInstance().isBookmarked(furniture.id());
    }

    public static void toggleBookmark(Furniture furniture, SubscriptionHelper subscriptions, Callback<Boolean> callback, io.reactivex.functions.Consumer<Throwable> onError) {
        if (furniture != null) {
            // Which way the toggle goes depends on the local database state at the moment of the
            // call.
            if (isBookmarked(furniture)) {
                removeBookmarks(subscriptions, callback, onError, furniture);
            } else {
                // The single item passes the same null and FURNITURE check as in removeBookmarks,
                // so for a room the add request is sent with an empty id list.
                CategoryChild[] categoryChildren = {furniture};
                List<Long> furnitureIds = new ArrayList<>(1);
                for (CategoryChild child : categoryChildren) {
                    // Rooms are left out
                    if (child != null && child.type() == ChildType.FURNITURE && !((Furniture) child).isRoom()) {
                        furnitureIds.add(Long.valueOf(child.id()));
                    }
                }
                // When the stream completes, the callback gets true; if it fails, onError gets the
                // throwable and the callback is not called.
                subscriptions.setSubscription("BookmarksHelperSubscription", Controller.products().addToBookmarks(furnitureIds).subscribe(() -> onBookmarkAdded(callback), onError));
            }
        }
    }

    private static void onBookmarkAdded(Callback<Boolean> callback) {
        callback.call(true);
    }

    /**
     * Unlike the add path, rooms are not filtered out here. Null and non-furniture children are
     * skipped, and with no children an empty id list is sent.
     */
    public static void removeBookmarks(SubscriptionHelper subscriptions, Callback<Boolean> callback, io.reactivex.functions.Consumer<Throwable> onError, CategoryChild... categoryChildren) {
        List<Long> furnitureIds = new ArrayList<>(categoryChildren.length);
        for (CategoryChild child : categoryChildren) {
            if (child != null && child.type() == ChildType.FURNITURE) {
                furnitureIds.add(Long.valueOf(child.id()));
            }
        }
        subscriptions.setSubscription("BookmarksHelperSubscription", Controller.products().removeFromBookmarks(furnitureIds).subscribe(() -> onBookmarkRemoved(callback), onError));
    }

    private static void onBookmarkRemoved(Callback<Boolean> callback) {
        callback.call(false);
    }
}
