/*
 * Holds the context and root view of a controller between attach and detach, and calls onAttach
 * and onDetach around them. By default these delegate to bindViews and unbindViews. The context is
 * needed by getResources and by the first isLandscape call, so both must be used while attached.
 */
package com.talrerel.osmose.android.util.views;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.talrerel.osmose.android.medley.R;

/**
 * Base class for controllers bound to a view.
 */
@SuppressWarnings("WeakerAccess")
public abstract class ViewController {

    public Boolean landscapeCache;
    public Context context;
    public View view;

    private Boolean landscape;
    private boolean attached;

    public final void attach(View view, Bundle savedState) {
        this.context = view.getContext();
        this.view = view;

        // The context and view are set before onAttach, so subclasses can use them there. The
        // attached flag turns true only after onAttach returns.
        onAttach(view, savedState);
        attached = true;
    }

    public final void detach() {
        // Cleared before onDetach, so isAttached is already false inside it. The context and view
        // are released only after onDetach returns.
        attached = false;
        onDetach();

        this.context = null;
        this.view = null;
    }

    public final boolean isAttached() {
        return attached;
    }

    public final View getView() {
        return view;
    }

    public final Resources getResources() {
        return context.getResources();
    }

    public final boolean isLandscape() {
        // Read once from a boolean resource and cached; the cached value survives detach and later
        // attaches.
        if (landscape == null) {
            landscape = context.getResources().getBoolean(R.bool.is_landscape);
        }
        return landscape;
    }

    public void onAttach(View view, Bundle savedState) {
        bindViews(view, savedState);
    }

    public void onDetach() {
        unbindViews();
    }

    /** Looks the views up in {@code view}: what onAttach does unless overridden. */
    public void bindViews(View view, Bundle savedState) {
    }

    /** Releases the views: what onDetach does unless overridden. */
    public void unbindViews() {
    }

    /** Same as isAttached. */
    public final boolean isBound() {
        return attached;
    }
}
