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

    /** Same as subscriptions. */
    protected final SubscriptionHelper disposables = subscriptions;

    /** Posts to the main thread. */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    protected FragmentMode mode = FragmentMode.NORMAL;

    /** The key of the controller this fragment shows, when its arguments name one. */
    protected ControllerInstanceKey controllerKey;

    /** Same as mode (the catalogue screens' name for it). */
    protected FragmentMode fragmentMode = FragmentMode.NORMAL;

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
                fragmentMode = mode;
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

    /** The list helpers of the fragment's view (a datasheet has its rows and its album), released with the view. */
    private final java.util.List<com.talrerel.osmose.android.util.recycler.RecyclerBuilder> recyclerBuilders = new java.util.ArrayList<>();

    /** Attaches the list set up by {@code builder}; it is released when the view is destroyed. */
    public final void setupRecycler(final com.talrerel.osmose.android.util.recycler.RecyclerBuilder builder) {
        recyclerBuilders.add(builder);
        builder.attach();
    }

    @Override
    public void onDestroyView() {
        for (final com.talrerel.osmose.android.util.recycler.RecyclerBuilder builder : recyclerBuilders) {
            builder.release();
        }
        recyclerBuilders.clear();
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

    @Override
    public void onStart() {
        super.onStart();
        applyArguments();
    }

    /** Applies what the arguments ask for once the fragment is shown (a section to open, ...). */
    public void applyArguments() {
    }

    /** Same as callbacks: the activity, which gives the controllers it started. */
    public final BaseActivityInterface baseController() {
        return callbacks();
    }

    /** The key of the controller this fragment shows, from its arguments. */
    public final ControllerInstanceKey getTargetedController() {
        return controllerKey;
    }

    public final FragmentMode getMode() {
        return mode;
    }

    public final boolean isTablet() {
        return getResources().getBoolean(R.bool.is_tablet);
    }

    // region Navigation screens (catalogue)

    /** Same as putArgs. */
    public static void putArguments(final Bundle args, final FragmentMode mode, final ControllerInstanceKey controllerKey) {
        putArgs(args, mode, controllerKey);
    }

    /** Same as setupRecycler. */
    public final void setRecyclerBuilder(final com.talrerel.osmose.android.util.recycler.RecyclerBuilder builder) {
        setupRecycler(builder);
    }

    /** Loads the content of the screen as it is shown (each screen loads only what it lacks). */
    @Override
    public void onResume() {
        super.onResume();
        refreshContent();
        if (autostartHelp()) {
            displayAutomaticHelp();
        }
    }

    /** The activity, which gives the controllers it started. */
    public final BaseActivityInterface getController() {
        return callbacks();
    }

    /** Same as getController (the recap's name). */
    public final BaseActivityInterface getControllers() {
        return callbacks();
    }

    /** Same as getController: the controllers started by the activity, by key. */
    public final BaseActivityInterface getControllerRegistry() {
        return callbacks();
    }

    /** Whether the help shows as the screen resumes; else it shows once the content is displayed. */
    protected boolean autostartHelp() {
        return true;
    }

    /** The content of the screen is displayed: its help shows now when it waited for it. */
    public void onContentDisplayed() {
        if (!autostartHelp()) {
            displayAutomaticHelp();
        }
    }

    /** Same as callbacks: the activity, which shows messages and help and gives the controllers. */
    public final BaseActivityInterface controller() {
        return callbacks();
    }

    /** Shows the help of this screen when it was not seen yet (the screens that have one). */
    protected void displayAutomaticHelp() {
    }

    /** The activity hosting this fragment, with the controllers it started. */
    public final BaseActivity host() {
        return getBaseActivity();
    }

    /**
     * Shows {@code title} as the screen's title: the activity's, or the drawer's while this fragment
     * is in the drawer.
     */
    public final void setTitle(final CharSequence title) {
        final BaseActivity activity = getBaseActivity();
        if (isInDrawer()) {
            if (activity.getToolbarManager() != null) {
                activity.getToolbarManager().setOpenedDrawerTitle(title);
            }
        } else {
            activity.setTitle(title);
        }
    }

    /** What the toolbar's home button does while this fragment is the activity's content. */
    public final void setHomeBehavior(final BaseActivity.HomeBehavior behavior) {
        if (!isInDrawer()) {
            getBaseActivity().setDrawerHomeBehavior(behavior);
        }
    }

    /** The toolbar's home button was pressed; true when handled. */
    public boolean onHomePressed() {
        return false;
    }

    /** Shows the help (showcase) of {@code showcaseId}; true when this fragment has one. */
    public boolean showShowcase(final Object showcaseId) {
        return false;
    }

    /** The navigation buttons show their labels beside their icons. */
    public final boolean showsButtonLabels() {
        return getResources().getBoolean(R.bool.navigation_buttons_with_labels);
    }

    // endregion

    // region BaseActivityListener

    @Override
    public void refreshContent(final ControllerApp.Refreshable... refreshables) {
        refresh(refreshables);
    }

    /** Reloads what the fragment shows that depends on the given kinds of content (all when none is given). */
    public void refresh(final ControllerApp.Refreshable... refreshables) {
    }

    @Override
    public boolean openHelp(final Object key) {
        return showShowcase(key);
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

    /** True when this screen hides the app's navigation (opened by a no_app_navigation deep link). */
    public boolean isNoAppNavigation() {
        return false;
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
