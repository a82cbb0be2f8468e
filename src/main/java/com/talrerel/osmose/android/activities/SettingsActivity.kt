package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.fragments.SettingsFragment
import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.interfaces.controllers.SettingsController
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.platform.Analytics

/**
 * Wraps a [SettingsFragment] in a [BaseActivity].
 */
class SettingsActivity
    : BaseActivity() {

    /** From [BaseActivity.startedControllers]. */
    override fun startedControllers(): MutableList<BaseController.ControllerInstanceKey> {
        // Appends to the base list so the base controllers are kept.
        val startedControllers = super.startedControllers()
        startedControllers.add(BaseController.ControllerInstanceKey.SETTINGS_IN_ACTIVITY)
        return startedControllers
    }

    /** From [BaseActivity.onCreate]. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only added on first creation; a restored fragment already carries its section.
        if (supportFragmentManager.findFragmentByTag(SETTINGS_FRAGMENT_TAG) == null) {
            // The extra is absent when no scroll target was given, hence the nullable cast.
            val initialSection = intent.getSerializableExtra(Companion.BUNDLE_SETTINGS_SECTION_MARKER)
                                         as SettingsController.SettingsSectionMarker?
            super.setFragment(SettingsFragment.newInstance(
                                  BaseController.ControllerInstanceKey.SETTINGS_IN_ACTIVITY,
                                  Optional.fromNullable(initialSection)),
                              SETTINGS_FRAGMENT_TAG)
        }
    }

    /** From [BaseActivity.onStart]. */
    override fun onStart() {
        setCurrentNavigationItem(NavigationItem.findByType(
            NavigationItem.Type.SETTINGS))
        super.onStart()
    }

    /** From [BaseActivity.onResume]. */
    override fun onResume() {
        super.onResume()
        Analytics.trackScreen(Analytics.AnalyticsScreen.SETTINGS)
    }

    /** @see newIntent */
    companion object {

        /** Tag associated with the [SettingsFragment] hosted in this activity. */
        private val SETTINGS_FRAGMENT_TAG = "SettingsFragmentTag"

        /** Intent extra marker for the section of settings to scroll to at opening. */
        private val BUNDLE_SETTINGS_SECTION_MARKER = "SettingsSectionMarker"

        /**
         * Creates a detailed [SettingsActivity] [Intent], or an [AboutActivity] one when most
         * settings are hidden.
         *
         * @param parent       the activity opening the settings
         * @param scrollTarget section to display. May be absent.
         */
        fun newIntent(parent: Activity,
                      scrollTarget: Optional<SettingsController.SettingsSectionMarker>): Intent {
            // When this resource flag is true an AboutActivity intent is returned and scrollTarget
            // is ignored.
            if (parent.getResources().getBoolean(R.bool.hide_most_settings)) {
                return AboutActivity.newIntent(parent)
            }

            val intent = Intent(parent, SettingsActivity::class.java)
            if (scrollTarget.isPresent) {
                // onCreate reads this back with getSerializableExtra and casts it to
                // SettingsSectionMarker, so the stored value must keep that type.
                intent.putExtra(BUNDLE_SETTINGS_SECTION_MARKER, scrollTarget.get())
            }

            return intent
        }

        /**
         * Convenient alternative to open a new activity.
         *
         * @see newIntent
         */
        fun open(parent: Activity, scrollTarget: Optional<SettingsController.SettingsSectionMarker>) {
            // Follows the same rule, so this may start AboutActivity instead.
            parent.startActivity(newIntent(parent, scrollTarget))
        }
    }

}
