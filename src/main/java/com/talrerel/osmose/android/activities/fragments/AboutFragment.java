/*
 * Builds the about screen: a recycler list of general information, open-source license entries and
 * two confidentiality switches, plus an overlay that shows the text of a chosen license. onCreate
 * fills the ListItemAdapter once, numbering rows with a running counter, and onCreateView binds
 * that adapter to the recycler and hides the overlay. Tapping a license row fades the overlay in
 * with the raw resource text; the overlay's first child or the system back press fades it out. The
 * catalog update button opens a confirm dialog whose positive answer restarts the splash screen in
 * forced-update mode, and onStart reattaches that answer's listener to a dialog the child fragment
 * manager restored.
 */
package com.talrerel.osmose.android.activities.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.talrerel.osmose.android.TalrerelApplication;
import com.talrerel.osmose.android.activities.dialog.ConfirmDialogFragment;
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity;
import com.talrerel.osmose.android.adapters.ListItemAdapter;
import com.talrerel.osmose.android.interfaces.selection.SelectionListener;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.home.items.ButtonItem;
import com.talrerel.osmose.android.home.items.EmptyItem;
import com.talrerel.osmose.android.home.items.LicenseFileItem;
import com.talrerel.osmose.android.home.items.ListItem;
import com.talrerel.osmose.android.home.items.TalrerelItem;
import com.talrerel.osmose.android.home.items.SeparatorItem;
import com.talrerel.osmose.android.home.items.SwitchItem;
import com.talrerel.osmose.android.home.items.TextValueItem;
import com.talrerel.osmose.android.home.items.TitleItem;
import com.talrerel.osmose.android.util.AppPreferences;
import com.talrerel.osmose.android.util.ResourceUtils;
import com.talrerel.osmose.android.util.TermsOfUseKt;
import com.talrerel.osmose.android.util.ViewUtils;
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder;
import com.talrerel.osmose.core.database.ApiRegistry;
import com.talrerel.osmose.core.controller.error.ErrorConverter;

import java.io.IOException;
import java.util.List;

/**
 * Information and credits fragment.
 */
public final class AboutFragment extends BaseFragment implements SelectionListener
{
    /**
     * Held as one field so showUpdateDialog and onStart hand the same listener to the dialog; a
     * dialog fragment recreated by the system does not keep its clickListener, so it must be set
     * again.
     */
    private final DialogInterface.OnClickListener forceUpdateListener =this::onUpdateConfirmed;

    /**
     * Listener for when user confirms he wants to look for a catalog update.
     * @param dialog Dialog instance.
     * @param which Dialog button action.
     */
    private void onUpdateConfirmed(final DialogInterface dialog, final int which) {
        // Only the positive button starts the splash screen; any other button value falls through
        // and the dialog just closes.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                SplashScreenActivity.Companion.start(
                    getActivity(),
                    SplashScreenActivity.SplashscreenDownloadMode.FORCE_UPDATE
                );
                break;
        }
    }

    /**
     * Creates a new AboutFragment instance.
     * @return AboutFragment instance.
     */
    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    /**
     * Adapter for the list.
     */
    private ListItemAdapter adapter;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the list.
        this.adapter = new ListItemAdapter(this);
        // Registering the fragment makes the adapter call onAboutItemSelected when a row is
        // picked; the file viewer depends on it.
        this.adapter.selectionListeners.add(this);

        // Positions and item ids come from one counter; the header takes position 1 and every
        // later row advances it, so rows must be added in display order.
        int i = 1;
        this.adapter.addItem(i, ListItemAdapter.wrapHeader(getBaseActivity().getActionBarHeight()));

        // Java evaluates arguments left to right, so the position increments before the item id:
        // here the position is 2 and the EmptyItem id is 3, and the next title row gets position 4
        // and id 5.
        this.adapter.addItem(++i, ListItemAdapter.wrap(new EmptyItem(++i)));
        this.adapter.addItem(++i, ListItemAdapter.wrap(new TitleItem(++i, getString(R.string.general_information))));

        // Shown as the version value, for example "11290-cached" when ApiRegistry reports a cached
        // registry and "11290-direct" otherwise.
        this.adapter.addItem(
            ++i,
            ListItemAdapter.wrap(
                new TextValueItem(
                    getString(R.string.about_version),
                    new StringBuilder("11290-")
                        .append(
                            ApiRegistry
                                .getInstance()
                                .isCached() ? "cached" : "direct"
                        )
                        .toString()
                )
            )
        );
        // The version row takes up two positions.
        i++;

        final boolean hideMostSettings = getResources().getBoolean(R.bool.hide_most_settings);
        // The update button is added only when this resource flag is true; when it is false, no
        // position is used and the next empty row takes position 8 instead of 10.
        if (hideMostSettings) {
            this.adapter.addItem(
                ++i,
                ListItemAdapter.wrap(
                    new ButtonItem(
                        ++i,
                        getString(R.string.update_catalog),
                        this::showUpdateDialog
                    )
                )
            );
        }

        // Empty rows act as spacing between sections, using one position and one id each, just
        // like titles.
        this.adapter.addItem(++i, ListItemAdapter.wrap(new EmptyItem(++i)));

        this.adapter.addItem(++i, ListItemAdapter.wrap(new TitleItem(++i, getString(R.string.licenses))));
        this.adapter.addItem(
            ++i,
            ListItemAdapter.wrap(
                new LicenseFileItem(
                    ++i,
                    "Apache Commons IO",
                    R.raw.apache_2_license
                )
            )
        );
        // A separator row follows each license entry except Vuforia, the last one, which the
        // powered-by row follows directly.
        this.adapter.addItem(++i, ListItemAdapter.wrap(new SeparatorItem(++i)));

        this.adapter.addItem(++i, ListItemAdapter.wrap(new LicenseFileItem(++i, "Crouton", R.raw.apache_2_license)));
        this.adapter.addItem(++i, ListItemAdapter.wrap(new SeparatorItem(++i)));

        this.adapter.addItem(++i, ListItemAdapter.wrap(new LicenseFileItem(++i, "Efficient Java Matrix Library", R.raw.apache_2_license)));
        this.adapter.addItem(++i, ListItemAdapter.wrap(new SeparatorItem(++i)));

        this.adapter.addItem(++i, ListItemAdapter.wrap(new LicenseFileItem(++i, "ExoPlayer", R.raw.apache_2_license)));
        this.adapter.addItem(++i, ListItemAdapter.wrap(new SeparatorItem(++i)));

        this.adapter.addItem(
            ++i,
            ListItemAdapter.wrap(
                new LicenseFileItem(
                    ++i,
                    "Flexible Adapter",
                    R.raw.apache_2_license
                )
            )
        );
        this.adapter.addItem(++i, ListItemAdapter.wrap(new SeparatorItem(++i)));

        this.adapter.addItem(
            ++i,
            ListItemAdapter.wrap(
                new LicenseFileItem(
                    ++i,
                    "Glide",
                    R.raw.glide_license
                )
            )
        );
        this.adapter.addItem(++i, ListItemAdapter.wrap(new SeparatorItem(++i)));

        this.adapter.addItem(++i, ListItemAdapter.wrap(new LicenseFileItem(++i, "Guava", R.raw.apache_2_license)));
        this.adapter.addItem(++i, ListItemAdapter.wrap(new SeparatorItem(++i)));

        this.adapter.addItem(++i, ListItemAdapter.wrap(new LicenseFileItem(++i, "libGDX", R.raw.apache_2_license)));
        this.adapter.addItem(++i, ListItemAdapter.wrap(new SeparatorItem(++i)));

        this.adapter.addItem(++i, ListItemAdapter.wrap(new LicenseFileItem(++i, "OkHttp", R.raw.apache_2_license)));
        this.adapter.addItem(++i, ListItemAdapter.wrap(new SeparatorItem(++i)));

        this.adapter.addItem(
            ++i,
            ListItemAdapter.wrap(
                new LicenseFileItem(
                    ++i,
                    getString(R.string.font_licenses),
                    R.raw.fonts
                )
            )
        );
        this.adapter.addItem(++i, ListItemAdapter.wrap(new SeparatorItem(++i)));

        this.adapter.addItem(++i, ListItemAdapter.wrap(new LicenseFileItem(++i, "Retrofit", R.raw.apache_2_license)));
        this.adapter.addItem(++i, ListItemAdapter.wrap(new SeparatorItem(++i)));

        this.adapter.addItem(
            ++i,
            ListItemAdapter.wrap(
                new LicenseFileItem(++i, "RxAndroid", R.raw.apache_2_license)
            )
        );
        this.adapter.addItem(++i, ListItemAdapter.wrap(new SeparatorItem(++i)));

        this.adapter.addItem(++i, ListItemAdapter.wrap(new LicenseFileItem(++i, "Vuforia", R.raw.vuforia_license)));

        // Final row of the license section, built from the powered-by label and the website text
        // and link strings.
        this.adapter.addItem(
            ++i,
            ListItemAdapter.wrap(
                new TalrerelItem(
                    ++i,
                    getString(R.string.powered_by),
                    getString(R.string.about_website),
                    getString(R.string.about_website_link)
                )
            )
        );

        this.adapter.addItem(++i, ListItemAdapter.wrap(new EmptyItem(++i)));

        this.adapter.addItem(++i, ListItemAdapter.wrap(new TitleItem(++i, getString(R.string.confidentiality))));
        // The terms-of-use lambda captures this list while it is still empty; the two switches are
        // added below, so it holds both by the time the button can be tapped.
        final List<ListItem> confidentialityItems = Lists.newArrayList();
        // The terms-of-use button appears only when the company name resource is non-empty.
        if (!getString(R.string.terms_of_use_company_name).isEmpty()) {
            this.adapter.addItem(
                ++i,
                ListItemAdapter.wrap(
                    new ButtonItem(
                        ++i,
                        getString(R.string.display_terms_of_use),
                        view -> onTermsOfUseClicked(confidentialityItems, view)
                    )
                )
            );
        }

        // Each switch reads its state through the getter and writes through the setter, both
        // backed by app preferences.
        ListItem listItem =
            new SwitchItem(
                ++i,
                getString(R.string.enable_crash_reporting),
                this::isCrashReportingEnabled,
                this::setCrashReportingEnabled
            );
        confidentialityItems.add(listItem);
        // The switch id is taken before the position, so the id is one below the position it sits
        // at.
        this.adapter.addItem(++i, ListItemAdapter.wrap(listItem));

        listItem =
            new SwitchItem(
                ++i,
                getString(R.string.enable_analytics),
                this::isAnalyticsEnabled,
                this::setAnalyticsEnabled
            );
        confidentialityItems.add(listItem);
        this.adapter.addItem(++i, ListItemAdapter.wrap(listItem));

        // Trailing spacer that closes the list.
        this.adapter.addItem(++i, ListItemAdapter.wrap(new EmptyItem(++i)));
    }

    /**
     * Shows update dialog.
     * @param view View (not used).
     */
    private void showUpdateDialog(final View view) {
        final ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(
            false,
            getString(R.string.update_question),
            getString(R.string.download_could_be_heavy),
            getString(R.string.update)
        );
        // Set after newInstance so that the answer is routed to onUpdateConfirmed.
        dialog.clickListener = forceUpdateListener;

        // The same tag lets onStart find this dialog again after the fragment is recreated.
        dialog.show(getChildFragmentManager(), "about_update_dialog_tag");
    }

    /**
     * When terms of use button is hit.
     * @param confidentialityItems Items to enable/disable.
     * @param view View.
     */
    private void onTermsOfUseClicked(final List<ListItem> confidentialityItems, final View view) {
        // Skipped when there is no activity interface or the fragment manager has already saved
        // its state, since showing a dialog after state is saved throws IllegalStateException.
        if (activityInterface() != null && !getFragmentManager().isStateSaved()) {
            TermsOfUseKt.presentTermsOfUse(
                getContext(),
                getFragmentManager(),
                (dialog, which) -> onTermsAccepted(confidentialityItems, dialog, which),
                false
            );
        }
    }

    /**
     * When terms are accepted, refreshes items.
     * @param confidentialityItems Items to refresh.
     * @param dialog Dialog.
     * @param which Which button.
     */
    private void onTermsAccepted(final List<ListItem> confidentialityItems, final DialogInterface dialog, final int which) {
        // The dialog and which arguments are not checked, so every callback refreshes the
        // switches; onBind is called on each stored item before the list is redrawn.
        for (final ListItem item : confidentialityItems) {
            item.onBind();
        }
        // Redraws all rows so the switches display the refreshed values.
        adapter.notifyDataSetChanged();
    }

    /**
     * @return true if crash reporting is enabled in app preferences, false otherwise
     */
    private boolean isCrashReportingEnabled() {
        // Same preference key that setCrashReportingEnabled writes.
        return AppPreferences.getBoolean(getContext(), "CRASH_REPORTING_STATE");
    }

    /**
     * Modifies crash reporting state in app preferences.
     * @param button Checkbox.
     * @param isChecked State to apply.
     */
    private void setCrashReportingEnabled(final CompoundButton button, final boolean isChecked) {
        // The preference is saved first and the application is then asked to update its
        // crash-reporting status from the context; the button argument is ignored.
        AppPreferences.setBoolean(getContext(), "CRASH_REPORTING_STATE", isChecked);
        TalrerelApplication.updateCrashReportingStatus(getContext());
    }

    /**
     * @return true if analytics is enabled in app preferences, false otherwise
     */
    private boolean isAnalyticsEnabled() {
        return AppPreferences.getBoolean(getContext(), "ANALYTICS_STATE");
    }

    /**
     * Modifies analytics state in app preferences.
     * @param button Checkbox.
     * @param isChecked State to apply.
     */
    private void setAnalyticsEnabled(final CompoundButton button, final boolean isChecked) {
        // Same save-then-update order as the crash-reporting setter, under the analytics key.
        AppPreferences.setBoolean(getContext(), "ANALYTICS_STATE", isChecked);
        TalrerelApplication.updateAnalyticsStatus(getContext());
    }

    /**
     * Container for file viewer.
     */
    private ViewGroup fileContainer;

    /**
     * View where the raw file text is displayed.
     */
    private TextView fileText;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The adapter used below was made in onCreate, which runs before onCreateView.
        final View v = inflater.inflate(R.layout.fragment_about, container, false);

        this.fileText = (TextView) v.findViewById(R.id.fragment_about_file_text);

        this.fileContainer = (ViewGroup) v.findViewById(R.id.fragment_about_file_container);
        // The license viewer starts hidden; onAboutItemSelected fades it in.
        this.fileContainer.setVisibility(View.GONE);
        // The container's first child acts as the viewer's back button.
        this.fileContainer.getChildAt(0).setOnClickListener(this::hideFileViewer);

        final RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.fragment_about_recycler);
        recyclerView.setHasFixedSize(true);
        // Rows are fixed once onCreate ends, so the recycler can take its size as fixed.
        setupRecycler(RecyclerBuilder.forLinear(recyclerView, this.adapter, 1));

        return v;
    }

    /**
     * Launched by the file viewer back button. Hides it.
     * @param view Button (not used).
     */
    private void hideFileViewer(final View view) {
        // Same fade-out used by onBackPressed and by the read-error path.
        ViewUtils.AnimationBuilder.of(this.fileContainer, ViewUtils.AnimationType.FADE_OUT).start();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();
        // Fix listener
        final ConfirmDialogFragment dialog = (ConfirmDialogFragment) getChildFragmentManager()
            .findFragmentByTag("about_update_dialog_tag");
        if (dialog != null) {
            // A dialog restored from saved state has no click listener, so the stored one is
            // attached again here.
            dialog.clickListener = forceUpdateListener;
        }
    }


    /*
    LICENSE FILE
     */

    @Override
    public void onAboutItemSelected(final ListItem item) {
        // Only license rows react; other row types are ignored here.
        if (item.itemType.equals(ListItem.ItemType.LICENSE_FILE)) {
            final int rawResource = ((LicenseFileItem) item).fileId;
            // An id of 0 is never a valid Android resource, so it marks a row with no file.
            if (rawResource != 0) {
                // The overlay fades in before the text is read, so a read failure has to fade it
                // back out.
                ViewUtils.AnimationBuilder.of(this.fileContainer, ViewUtils.AnimationType.FADE_IN).start();
                try {
                    ResourceUtils.setTextFromRawResource(this.fileText, rawResource);
                } catch (final IOException e) {
                    // The IOException is turned into an app error for the callbacks, and the
                    // overlay is hidden again.
                    callbacks().displayError(ErrorConverter.convert(e).error);
                    ViewUtils.AnimationBuilder.of(this.fileContainer, ViewUtils.AnimationType.FADE_OUT).start();
                }
            } else {
                // With no file, the text view is cleared but the overlay stays as it was.
                this.fileText.setText("");
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onBackPressed() {
        // The null check covers a back press before onCreateView has run, when the container is
        // not yet set.
        if (this.fileContainer != null && this.fileContainer.getVisibility() == View.VISIBLE) {
            ViewUtils.AnimationBuilder.of(this.fileContainer, ViewUtils.AnimationType.FADE_OUT).start();
            // Returning true consumes the back press, so closing the viewer does not also leave
            // the screen.
            return true;
        } else {
            return super.onBackPressed();
        }
    }
}
