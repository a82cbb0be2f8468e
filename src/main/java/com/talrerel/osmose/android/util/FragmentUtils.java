package com.talrerel.osmose.android.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.k;
import android.support.v4.app.o;

import com.talrerel.osmose.android.medley.R;

public final class FragmentUtils {

    /**
     * Does nothing when the fragment or the manager is null. The fragment always goes into
     * R.id.content_frame.
     */
    public static void replaceFragment(k fragmentManager, Fragment fragment, String name) {
        if (fragment != null && fragmentManager != null) {
            o transaction = fragmentManager.a();

            int container = R.id.content_frame;

            transaction.b(container, fragment, name);

            transaction.b();
        }
    }
}
