package com.talrerel.osmose.android.activities.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.talrerel.osmose.android.activities.BaseActivity;
import com.talrerel.osmose.android.interfaces.activities.BaseActivityInterface;
import com.talrerel.osmose.android.interfaces.activities.BaseActivityListener;
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.core.app.wiring.ControllerApp;
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper;

/**
 * Parent of the app's fragments. Its arguments (see putArgs) name the mode it opens in and the
 * key of the controller it shows; while attached it is registered on its BaseActivity, which
 * asks it, by priority, to handle the back key, help and content refreshes.
 */
public abstract class BaseFragment extends Fragment implements BaseActivityListener {

    /** Where a fragment is shown: in the activity's content, or in the navigation drawer. */
    public enum FragmentMode {
        NORMAL,
        DRAWER
    }

    private static final String ARG_MODE = "BaseFragment.FragmentMode";
    private static final String ARG_CONTROLLER_KEY = "BaseFragment.ControllerInstanceKey";

    /** Subscriptions disposed when the fragment is destroyed. */
    protected final SubscriptionHelper subscriptions = new SubscriptionHelper();

    /** Posts to the main thread. */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    protected FragmentMode mode = FragmentMode.NORMAL;

    /** The key of the controller this fragment shows, when its arguments name one. */
    protected ControllerInstanceKey controllerKey;

    private int priority;

    /** Writes the opening mode and the controller key into a fragment's arguments. */
    public static void putArgs(final Bundle args, final FragmentMode mode, final ControllerInstanceKey controllerKey) {
        args.putSerializable(ARG_MODE, mode);
        args.putSerializable(ARG_CONTROLLER_KEY, controllerKey);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        final Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(ARG_MODE)) {
                mode = (FragmentMode) args.getSerializable(ARG_MODE);
            }
            if (args.containsKey(ARG_CONTROLLER_KEY)) {
                controllerKey = (ControllerInstanceKey) args.getSerializable(ARG_CONTROLLER_KEY);
            }
        }
        if (context instanceof BaseActivityInterface) {
            ((BaseActivityInterface) context).register(this);
        }
    }

    @Override
    public void onDetach() {
        if (getActivity() instanceof BaseActivityInterface) {
            ((BaseActivityInterface) getActivity()).unregister(this);
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        subscriptions.unsubscribe();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** The list helper of the fragment's view, released with the view. */
    private com.talrerel.osmose.android.util.recycler.RecyclerBuilder recyclerBuilder;

    /** Attaches the list set up by {@code builder}; it is released when the view is destroyed. */
    public final void setupRecycler(final com.talrerel.osmose.android.util.recycler.RecyclerBuilder builder) {
        if (recyclerBuilder != null) {
            recyclerBuilder.release();
        }
        recyclerBuilder = builder;
        builder.attach();
    }

    @Override
    public void onDestroyView() {
        if (recyclerBuilder != null) {
            recyclerBuilder.release();
            recyclerBuilder = null;
        }
        super.onDestroyView();
    }

    /** The hosting activity; throws when detached. */
    public final BaseActivity getBaseActivity() {
        return (BaseActivity) requireActivity();
    }

    /** The hosting activity, as the interface its parts use. */
    public final BaseActivityInterface callbacks() {
        return (BaseActivityInterface) requireActivity();
    }

    /** Same as callbacks. */
    public final BaseActivityInterface activityInterface() {
        return callbacks();
    }

    /** Same as callbacks (Kotlin callers read it as the property activityInterface). */
    public final BaseActivityInterface getActivityInterface() {
        return callbacks();
    }

    public final FragmentMode getMode() {
        return mode;
    }

    public final boolean isTablet() {
        return getResources().getBoolean(R.bool.is_tablet);
    }

    // region BaseActivityListener

    @Override
    public void refreshContent(final ControllerApp.Refreshable... refreshables) {
    }

    @Override
    public boolean openHelp(final Object key) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onBackPressedInDrawer() {
        return false;
    }

    @Override
    public void setPriority(final int priority) {
        this.priority = priority;
    }

    @Override
    public int priority() {
        return priority;
    }

    @Override
    public boolean isInDrawer() {
        return mode == FragmentMode.DRAWER;
    }

    @Override
    public boolean authorizeActivityClosing() {
        return true;
    }

    @Override
    public int compareTo(final BaseActivityListener other) {
        return Integer.compare(other.priority(), priority);
    }

    // endregion
}
