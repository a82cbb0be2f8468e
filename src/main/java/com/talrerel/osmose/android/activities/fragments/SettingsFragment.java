/*
 * Shows the settings list held by a SettingsController and keeps a RecyclerView adapter in step
 * with it. The controller is fetched and loaded in onAttach and registered as a listener until
 * onDetach. The adapter is created in onCreate, and the recycler and its display-mode styling are
 * built in onCreateView. Controller callbacks refresh rows, insert a header, or scroll to and
 * select a section. An optional section marker passed through the arguments is applied once and
 * then removed.
 */
package com.talrerel.osmose.android.activities.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.android.activities.BaseActivity;
import com.talrerel.osmose.android.adapters.SettingsAdapter;
import com.talrerel.osmose.android.interfaces.controllers.BaseController;
import com.talrerel.osmose.android.interfaces.controllers.SettingsController;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsItem;
import com.talrerel.osmose.android.util.ResourceUtils;
import com.talrerel.osmose.android.util.ViewUtils;
import com.talrerel.osmose.android.util.recycler.AbstractAdapter;
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder;
import com.talrerel.osmose.android.util.views.ViewController;
import com.talrerel.osmose.core.app.wiring.ControllerApp.Refreshable;

import java.util.List;

public final class SettingsFragment extends BaseFragment implements SettingsController.SettingsListener, AbstractAdapter.SelectionListener {
    private final SettingsView viewHolder = new SettingsView();
    private SettingsAdapter adapter;
    private SettingsController settingsController;

    /**
     * The marker is stored only when present, as a Serializable under "SettingsSectionMarker";
     * applyArguments reads it and then deletes it.
     */
    public static SettingsFragment newInstance(final BaseController.ControllerInstanceKey key, final Optional<SettingsController.SettingsSectionMarker> open) {
        final SettingsFragment f = new SettingsFragment();
        final Bundle args = new Bundle();
        BaseFragment.putArgs(args, FragmentMode.NORMAL, key);
        if (open.isPresent()) {
            args.putSerializable("SettingsSectionMarker", open.get());
        }
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The controller is looked up by controllerKey through the host callbacks. A null result
        // is reported as a ClassCastException naming the host activity.
        this.settingsController = (SettingsController) callbacks().getController(controllerKey);
        if (this.settingsController == null) {
            throw new ClassCastException(this.getActivity().getLocalClassName() + " must implement SettingsController");
        }
        // Loads only on the first attach; later attaches reuse the already loaded controller.
        if (!this.settingsController.isLoaded()) {
            this.settingsController.load();
        }
        // Registered here and cleared in onDetach, so controller callbacks reach this fragment
        // only while it is attached.
        this.settingsController.setListener(this);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here rather than with the view, so it outlives view recreation;
        // refreshContent checks for null in case it runs before this.
        this.adapter = new SettingsAdapter(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_settings, container, false);
        viewHolder.attach(view, savedInstanceState);
        // Item changes never resize the recycler itself, which lets it skip relayout on content
        // updates.
        this.viewHolder.recyclerView.setHasFixedSize(true);
        final RecyclerBuilder recyclerBuilder = RecyclerBuilder.forLinear(this.viewHolder.recyclerView, this.adapter, LinearLayout.VERTICAL);
        // Makes this fragment the receiver of the adapter's selection callbacks.
        recyclerBuilder.contentListener = this;
        setupRecycler(recyclerBuilder);
        final Resources resources = this.getResources();
        // VISUALIZATION gets a fixed width, a transparent background and no padding; every other
        // mode gets the darker background and equal side padding.
        switch (this.settingsController.getDisplayMode()) {
        case VISUALIZATION:
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = this.getResources().getDimensionPixelSize(R.dimen.visualization_settings_width);
            view.setLayoutParams(layoutParams);
            view.setBackgroundColor(ResourceUtils.getColorCompat(getContext(), R.color.background_transparent));
            view.setPadding(0, 0, 0, 0);
            break;
        default:
            view.setBackgroundColor(ResourceUtils.getColorCompat(getContext(), R.color.background_darker));
            view.setPadding(resources.getDimensionPixelOffset(R.dimen.settings_side_margin), 0,
                    resources.getDimensionPixelOffset(R.dimen.settings_side_margin), 0);
            break;
        }
        // Focus is taken here and released again in onPause.
        view.requestFocus();
        return view;
    }

    @Override
    public void onDestroyView() {
        this.viewHolder.detach();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The controller is resumed on every resume, not only the first one.
        this.settingsController.resume();
    }

    @Override
    public void onPause() {
        // Focus is cleared before pausing, then the keyboard is hidden using whichever view the
        // activity still reports as focused.
        this.getView().clearFocus();
        super.onPause();
        ViewUtils.hideKeyboard(this.getActivity().getCurrentFocus());
    }

    @Override
    public void onDetach() {
        // The listener is unregistered first, so the controller stops calling back before the
        // reference is dropped.
        this.settingsController.setListener(null);
        this.settingsController = null;
        super.onDetach();
    }

    @Override
    public void refreshContent(final Refreshable... refreshables) {
        super.refreshContent(refreshables);
        // The list is rebuilt only when SETTINGS is among the refreshables and the adapter exists.
        if (BaseActivity.BaseActivityHelpers.shouldRefresh(Refreshable.SETTINGS, refreshables) && this.adapter != null) {
            final List<SettingsAdapter.Item> items = Lists.newArrayListWithCapacity(this.settingsController.getItems().size());
            for (final com.talrerel.osmose.android.runtimeObjects.settings.SettingsItem item : this.settingsController.getItems()) {
                items.add(this.adapter.toItem(item));
            }
            if (!items.isEmpty()) {
                // A trailing spacer row sized to the action bar height is appended only to a
                // non-empty list; for example, 3 settings give 4 rows, and 0 settings give none.
                items.add(new SettingsAdapter.Item(this.adapter, this.getBaseActivity().getActionBarHeight()));
            }
            this.adapter.setItems(items);
        }
    }

    @Override
    public void onSettingsChanged() {
        // Each call inserts a new header row at position 0, shifting the existing rows down by
        // one.
        this.adapter.insertItem(0, this.adapter.createHeaderItem());
    }

    /** The rows re-read their values: each is drawn again with its value. */
    @Override
    public void onSettingsRefreshed() {
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRefreshed(final com.talrerel.osmose.android.runtimeObjects.settings.SettingsItem item) {
        // toItem builds a new wrapper, so indexOf must find the existing row by equality; when
        // nothing matches, no row is refreshed.
        final int i = this.adapter.indexOf(this.adapter.toItem(item));
        if (i >= 0) {
            this.adapter.refreshItem(i);
        }
    }

    @Override
    public void onSectionChanged(final com.talrerel.osmose.android.runtimeObjects.settings.SettingsItem from, final com.talrerel.osmose.android.runtimeObjects.settings.SettingsItem to) {
        // Nothing happens unless both rows are found in the adapter.
        final int i = this.adapter.indexOf(this.adapter.toItem(from));
        if (i >= 0) {
            final int j = this.adapter.indexOf(this.adapter.toItem(to));
            // Scrolls to the section's first row (from); the row to select (to) is selected only
            // once that row is shown.
            if (j >= 0) {
                ViewUtils.scrollToPositionWhenShown(this.viewHolder, this.viewHolder.recyclerView, i, true, () -> selectSection(j));
            }
        }
    }

    /**
     * The selected section and the adapter's selected index are set together to the same position.
     */
    private void selectSection(final int position) {
        this.adapter.selectedSection = Optional.of(position);
        this.adapter.setSelectedIndex(position);
    }

    @Override
    public void applyArguments() {
        // The marker is applied once; removing it from the arguments keeps later calls, including
        // after recreation, from selecting it again.
        if (this.getArguments().containsKey("SettingsSectionMarker")) {
            this.settingsController.selectSection((SettingsController.SettingsSectionMarker) this.getArguments().getSerializable("SettingsSectionMarker"));
            this.getArguments().remove("SettingsSectionMarker");
        }
    }

    /**
     * Holds the recycler view only between attach and detach.
     */
    static final class SettingsView extends ViewController {
        private RecyclerView recyclerView;

        private SettingsView() {
        }

        @Override
        public void onAttach(final View root, @Nullable @SuppressWarnings("unused") final Bundle savedState) {
            this.recyclerView = root.findViewById(R.id.fragment_settings_recycler);
        }

        @Override
        public void onDetach() {
            // Dropping the reference here prevents the controller from keeping a destroyed view
            // alive.
            this.recyclerView = null;
        }
    }
}
