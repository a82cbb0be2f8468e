/*
 * Wires a debug tool panel whose controls mostly do one thing: report an analytics event through
 * Controller.getConfigurator().trackEvent. The fragment inflates its layout and hands the root to
 * a ScreenshotatorView, which binds every control when it is attached and is detached again when
 * the view is destroyed. The one persistent state is a "detailed reports" switch backed by an
 * AppPreferences boolean. The "all" and "furniture" report buttons read that switch at click time
 * to choose between a detailed and a plain event.
 */
package com.talrerel.osmose.android.activities.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.AppPreferences;
import com.talrerel.osmose.android.util.views.ViewController;
import com.talrerel.osmose.core.controller.listeners.AnalyticsEvents.AnalyticsEvent;
import com.talrerel.osmose.core.app.wiring.Controller;

public final class ScreenshotatorFragment extends BaseFragment {
    /**
     * One controller per fragment instance, created with the field and reused each time the view
     * is recreated. It is attached in onCreateView and detached in onDestroyView.
     */
    private final ScreenshotatorView views = new ScreenshotatorView();

    /**
     * Takes no arguments, so the fragment needs nothing in its bundle.
     */
    public static ScreenshotatorFragment newInstance() {
        return new ScreenshotatorFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // With attachToRoot false, the container only supplies layout parameters; the fragment
        // manager adds the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_visualization_screenshotator, container, false);
        // The saved state is forwarded, but ScreenshotatorView.onAttach ignores it.
        views.attach(view, savedInstanceState);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaching before super keeps the controller's view work inside the view's lifetime,
        // mirroring the attach in onCreateView.
        views.detach();
        super.onDestroyView();
    }

    /**
     * Binds the panel's controls. Handlers that need the attachment state are instance methods;
     * the rest are static and only track an event.
     */
    static final class ScreenshotatorView extends ViewController {
        /**
         * Private, so only the enclosing fragment builds it.
         */
        private ScreenshotatorView() {}

        /**
         * The warning is suppressed because each findViewById result is used directly. If the
         * layout lacks one of these ids, attaching throws a NullPointerException.
         */
        @SuppressWarnings("ConstantConditions")
        @Override
        public void onAttach(final View root, @SuppressWarnings("unused") @Nullable final Bundle savedInstanceState) {
            ((Button) root.findViewById(R.id.screenshotator_tools_close)).setOnClickListener(ScreenshotatorView::onCloseClicked);
            // The switch is kept in a local so the two report lambdas below can read its current
            // state on each click.
            final SwitchCompat detailedReport = root.findViewById(R.id.screenshotator_report_detailed);
            // The switch starts from the stored preference, so the choice survives view recreation
            // and restarts.
            detailedReport.setChecked(AppPreferences.getBoolean(root.getContext(), "CONFIGURATOR_SCRIPTS_DETAILED_REPORTS"));
            // The listener is set after setChecked, so restoring the initial state does not
            // trigger a write back to the preference.
            detailedReport.setOnCheckedChangeListener((button, checked) -> ScreenshotatorView.onDetailedChanged(root, button, checked));
            // Reports.
            ((Button) root.findViewById(R.id.screenshotator_report_all)).setOnClickListener(view -> onReportAllClicked(detailedReport, view));
            ((Button) root.findViewById(R.id.screenshotator_report_furniture)).setOnClickListener(view -> onReportFurnitureClicked(detailedReport, view));
            ((Button) root.findViewById(R.id.screenshotator_report_ecolix)).setOnClickListener(ScreenshotatorView.this::onReportEcolixClicked);
            ((Button) root.findViewById(R.id.screenshotator_report_dimensions)).setOnClickListener(ScreenshotatorView.this::onReportDimensionsClicked);
            // Export to Blender.
            ((Button) root.findViewById(R.id.screenshotator_export_blender)).setOnClickListener(ScreenshotatorView::onExportBlenderClicked);
            ((Button) root.findViewById(R.id.screenshotator_export_blender_all)).setOnClickListener(ScreenshotatorView::onExportBlenderAllClicked);
            // Export project.
            ((Button) root.findViewById(R.id.screenshotator_export_project)).setOnClickListener(ScreenshotatorView::onExportProjectClicked);
            // Photo.
            ((Button) root.findViewById(R.id.screenshotator_photo_possibilities)).setOnClickListener(ScreenshotatorView::onPhotoPossibilitiesClicked);
            ((Button) root.findViewById(R.id.screenshotator_photo_first_accessories)).setOnClickListener(ScreenshotatorView::onPhotoFirstAccessoriesClicked);
            ((Button) root.findViewById(R.id.screenshotator_photo_furniture)).setOnClickListener(ScreenshotatorView::onPhotoFurnitureClicked);
            ((Button) root.findViewById(R.id.screenshotator_photo_current_furniture)).setOnClickListener(ScreenshotatorView::onPhotoCurrentFurnitureClicked);
            ((Button) root.findViewById(R.id.screenshotator_photo_themes)).setOnClickListener(ScreenshotatorView::onPhotoThemesClicked);
            ((Button) root.findViewById(R.id.screenshotator_photo_furnitures_themes)).setOnClickListener(ScreenshotatorView::onPhotoFurnituresThemesClicked);
        }

        /**
         * Nothing to release: no field holds the root or its views, and the listeners live on the
         * views, which are dropped with them.
         */
        @Override
        public void onDetach() {
        }

        /**
         * Only records an analytics event; nothing here hides or removes the panel.
         */
        private static void onCloseClicked(@SuppressWarnings("unused") final View root) {
            Controller.getConfigurator().trackEvent(AnalyticsEvent.SCREENSHOTATOR_TOOLS_OPENING);
        }

        /**
         * Writes every toggle at once, so the next onAttach reads the latest value.
         */
        private static void onDetailedChanged(final View root, @SuppressWarnings("unused") final CompoundButton button, final boolean checked) {
            AppPreferences.setBoolean(root.getContext(), "CONFIGURATOR_SCRIPTS_DETAILED_REPORTS", checked);
        }

        /**
         * The switch is read at click time. For example, with the switch on the event is
         * SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL_DETAILED, and with it off it is
         * SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL.
         */
        private void onReportAllClicked(final SwitchCompat detailed, @SuppressWarnings("unused") final View ignored) {
            // A click that arrives after the controller was detached is dropped without tracking
            // anything.
            if (isAttached()) {
                final AnalyticsEvent event = detailed.isChecked() ? AnalyticsEvent.SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL_DETAILED
                        : AnalyticsEvent.SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL;
                Controller.getConfigurator().trackEvent(event);
            }
        }

        /**
         * Same switch-driven choice as the "all" report, but between the two CURRENT events.
         */
        private void onReportFurnitureClicked(final SwitchCompat detailed, @SuppressWarnings("unused") final View ignored) {
            if (isAttached()) {
                final AnalyticsEvent event = detailed.isChecked() ? AnalyticsEvent.SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT_DETAILED
                        : AnalyticsEvent.SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT;
                Controller.getConfigurator().trackEvent(event);
            }
        }

        /**
         * A fixed event with no detailed variant; it is still guarded by isAttached like the other
         * instance handlers.
         */
        private void onReportEcolixClicked(@SuppressWarnings("unused") final View ignored) {
            if (isAttached()) {
                final AnalyticsEvent event = AnalyticsEvent.SCREENSHOTATOR_REPORT_ECOLIX_ALL;
                Controller.getConfigurator().trackEvent(event);
            }
        }

        /**
         * A fixed event, tracked only while attached.
         */
        private void onReportDimensionsClicked(@SuppressWarnings("unused") final View ignored) {
            if (isAttached()) {
                final AnalyticsEvent event = AnalyticsEvent.SCREENSHOTATOR_REPORT_DIMENSION_CHECKER_ALL;
                Controller.getConfigurator().trackEvent(event);
            }
        }

        /**
         * The static handlers from here on have no isAttached guard; each click always tracks its
         * fixed event.
         */
        private static void onExportBlenderClicked(@SuppressWarnings("unused") final View ignored) {
            Controller.getConfigurator().trackEvent(AnalyticsEvent.SCREENSHOTATOR_EXPORT_BLENDER);
        }

        private static void onExportBlenderAllClicked(@SuppressWarnings("unused") final View ignored) {
            Controller.getConfigurator().trackEvent(AnalyticsEvent.SCREENSHOTATOR_EXPORT_BLENDER_ALL);
        }

        private static void onExportProjectClicked(@SuppressWarnings("unused") final View ignored) {
            Controller.getConfigurator().trackEvent(AnalyticsEvent.SCREENSHOTATOR_EXPORT_JSON);
        }

        /**
         * Tracks the screenshot event for every possibility of the current furniture.
         */
        private static void onPhotoPossibilitiesClicked(@SuppressWarnings("unused") final View ignored) {
            Controller.getConfigurator().trackEvent(AnalyticsEvent.SCREENSHOTATOR_SCREENSHOTS_ALL_POSSIBILITIES_CURRENT_FURNITURE);
        }

        private static void onPhotoFirstAccessoriesClicked(@SuppressWarnings("unused") final View ignored) {
            Controller.getConfigurator().trackEvent(AnalyticsEvent.SCREENSHOTATOR_SCREENSHOTS_ALL_ACCESSORIES_LEVEL_1);
        }

        private static void onPhotoFurnitureClicked(@SuppressWarnings("unused") final View ignored) {
            Controller.getConfigurator().trackEvent(AnalyticsEvent.SCREENSHOTATOR_SCREENSHOTS_FURNITURES);
        }

        private static void onPhotoCurrentFurnitureClicked(@SuppressWarnings("unused") final View ignored) {
            Controller.getConfigurator().trackEvent(AnalyticsEvent.SCREENSHOTATOR_SCREENSHOTS_CURRENT_FURNITURE);
        }

        private static void onPhotoThemesClicked(@SuppressWarnings("unused") final View ignored) {
            Controller.getConfigurator().trackEvent(AnalyticsEvent.SCREENSHOTATOR_SCREENSHOTS_THEMES);
        }

        /**
         * Tracks the themes event that covers all furnitures.
         */
        private static void onPhotoFurnituresThemesClicked(@SuppressWarnings("unused") final View ignored) {
            Controller.getConfigurator().trackEvent(AnalyticsEvent.SCREENSHOTATOR_SCREENSHOTS_THEMES_ALL_FURNITURES);
        }
    }
}
