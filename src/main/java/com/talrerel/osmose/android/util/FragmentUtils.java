/*
 * Puts a fragment into the content_frame container through a fragment transaction, tagged with the
 * given name.
 */
package com.talrerel.osmose.android.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.talrerel.osmose.android.medley.R;

public final class FragmentUtils {

    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, String name) {
        // A null manager or a null fragment makes the call do nothing.
        if (fragment != null && fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            int container = R.id.content_frame;

            transaction.replace(container, fragment, name);

            transaction.commit();
        }
    }
}
