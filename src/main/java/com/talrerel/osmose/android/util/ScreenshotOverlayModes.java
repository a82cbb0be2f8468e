/*
 * Holds a lazily built registry of six screenshot overlay modes, each tying an index, a view id
 * and a preference name to a CaptureHelper.ScreenshotOverlay. loadModes fills three lookup maps in
 * one pass, and every accessor calls it first, directly or through getStoredMode. setMode stores a
 * mode's name under the preference key "CONFIGURATOR_SCREENSHOT_OVERLAY". getMode and getModeId
 * read that name back and return the matching overlay or index. getModeName instead resolves the
 * resource value R.id.screenshot_overlay_mode and looks the result up by view id.
 */
package com.talrerel.osmose.android.util;

import android.content.Context;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.core.controller.utils.CaptureHelper;

import java.util.HashMap;
import java.util.List;

/**
 * All the available pairing of view and screenshot behavior.
 */
public final class ScreenshotOverlayModes {
    /**
     * Keys are the view ids of the mode choices, used by getModeName.
     */
    private static final HashMap<Integer, ScreenshotOverlayMode> byId = Maps.newHashMap();
    /**
     * Keys are the names persisted in preferences, used by getStoredMode.
     */
    private static final HashMap<String, ScreenshotOverlayMode> byName = Maps.newHashMap();
    /**
     * Keys are the positions 0 to 5, used by setMode.
     */
    private static final HashMap<Integer, ScreenshotOverlayMode> byIndex = Maps.newHashMap();

    /**
     * One mode: its position, the view id that selects it, the name written to preferences, and
     * the overlay it maps to.
     */
    static final class ScreenshotOverlayMode {
        private final int index;
        private final int viewId;
        private final String name;
        private final CaptureHelper.ScreenshotOverlay mode;

        private ScreenshotOverlayMode(
                final int index,
                final int viewId,
                final String name,
                final CaptureHelper.ScreenshotOverlay mode
        ) {
            this.index = index;
            this.viewId = viewId;
            this.name = name;
            this.mode = mode;
        }
    }

    private static void loadModes() {
        // The maps are filled only while one of them is empty, so later calls return at once; all
        // three maps are filled in the same loop.
        if (byId.isEmpty() || byName.isEmpty()) {
            final List<ScreenshotOverlayMode> values = Lists.newArrayList();
            values.add(new ScreenshotOverlayMode(
                    0,
                    R.id.screenshot_overlay_mode_none,
                    "screenshot_overlay_mode_none",
                    CaptureHelper.ScreenshotOverlay.NONE
            ));
            values.add(new ScreenshotOverlayMode(
                    1,
                    R.id.screenshot_overlay_mode_customer_project,
                    "screenshot_overlay_mode_customer_project",
                    CaptureHelper.ScreenshotOverlay.CUSTOMER_PROJECT
            ));
            values.add(new ScreenshotOverlayMode(
                    2,
                    R.id.screenshot_overlay_mode_furnitures,
                    "screenshot_overlay_mode_furnitures"
                    , CaptureHelper.ScreenshotOverlay.FURNITURES
            ));
            values.add(new ScreenshotOverlayMode(
                    3,
                    R.id.screenshot_overlay_mode_furniture_themes,
                    "screenshot_overlay_mode_furniture_themes"
                    , CaptureHelper.ScreenshotOverlay.FURNITURE_THEMES
            ));
            values.add(new ScreenshotOverlayMode(
                    4,
                    R.id.screenshot_overlay_mode_shade_oriented,
                    "screenshot_overlay_mode_shade_oriented"
                    , CaptureHelper.ScreenshotOverlay.SHADE_ORIENTED
            ));
            values.add(new ScreenshotOverlayMode(
                    5,
                    R.id.screenshot_overlay_mode_simple_text,
                    "screenshot_overlay_mode_simple_text"
                    , CaptureHelper.ScreenshotOverlay.SIMPLE_TEXT
            ));

            // Each mode goes into all three maps, so an id, a name or an index reach the same
            // object.
            for (ScreenshotOverlayMode value : values) {
                byId.put(value.viewId, value);
                byName.put(value.name, value);
                byIndex.put(value.index, value);
            }
        }
    }

    /**
     * Get the screenshot overlay mode name.
     * @param context use to get the name.
     * @return overlay mode name.
     */
    static String getModeName(final Context context) {
        // The mode comes from the resource value referenced by R.id.screenshot_overlay_mode rather
        // than from the stored preference.
        loadModes();
        return byId.get(ResourceUtils.getResourceIdFromValue(context, R.id.screenshot_overlay_mode)).name;
    }

    /**
     * Get the mode matching the current preferences.
     * @param context use to get the preferences.
     * @return the overlay mode.
     */
    public static CaptureHelper.ScreenshotOverlay getMode(final Context context) {
        // Returns the overlay of the mode whose name is currently stored in preferences.
        return getStoredMode(context).mode;
    }

    /**
     * Set the overlay mode matching the current index.
     *
     * @param context use to set the preference.
     * @param index must be between 0 and 5.
     */
    public static void setMode(final Context context, final int index) {
        // The index must be one of the six loaded positions, 0 to 5; the mode's name, not the
        // index, is what gets stored.
        loadModes();
        AppPreferences.setString(
                context,
                "CONFIGURATOR_SCREENSHOT_OVERLAY",
                byIndex.get(index).name
        );
    }

    /**
     * Get the index of the currently selected overlay mode.
     *
     * @param context use to access to the preference.
     * @return the index.
     */
    public static int getModeId(final Context context) {
        // Returns the stored mode's position, the value setMode expects back.
        return getStoredMode(context).index;
    }

    private static ScreenshotOverlayMode getStoredMode(final Context context) {
        loadModes();
        // The lookup uses the stored string as a name key, so it must be one of the six names
        // written by setMode.
        return byName.get(AppPreferences.getString(
                context,
                "CONFIGURATOR_SCREENSHOT_OVERLAY"
        ));
    }
}
