package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.platform.ScannerLifecycle
import com.talrerel.osmose.android.util.AppOpeningManager
import com.talrerel.osmose.android.util.AppPreferences
import com.talrerel.osmose.android.util.PermissionRequester
import com.talrerel.osmose.core.database.ParametricModelProvider
import com.talrerel.osmose.core.database.download.state.NavigationState
import com.talrerel.osmose.core.datalayer.enums.DownloadMode
import com.talrerel.osmose.core.tools.interfaces.Action2

/**
 * Activity responsible for handling deep links.
 */
class LinkActivity
    : AppCompatActivity() {

    /** The [AppOpeningManager] being used by this activity. */
    private val openingManager: AppOpeningManager = AppOpeningManager()

    /**
     * [Activity.onRequestPermissionsResult].
     *
     * @param permissions  the requested permissions. This may be an empty array if the request was
     *                     cancelled.
     * @param grantResults the corresponding permission grant results. See
     *                     [PermissionRequester.onPermissionsResultWithCallback].
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        // Returns false when the helper does not handle this request code, which passes it on to
        // the superclass. A grant resumes the pending opening; a refusal closes this activity.
        if (!PermissionRequester.onPermissionsResultWithCallback(this, requestCode, grantResults,
            Action2 { wasGranted, _ ->
                if (wasGranted!!) {
                    openingManager.handleCurrentState()
                } else {
                    finish()
                }
            })) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /** [Activity.onResume]. */
    override fun onResume() {
        // Registered on every resume and unregistered in onStop, so the registration covers the
        // time the activity is started.
        ScannerLifecycle.register(this)
        super.onResume()
        handlePendingLink()
    }

    /** [Activity.onStop]. */
    override fun onStop() {
        super.onStop()
        // While a camera permission request is pending the activity stays alive, so the result can
        // still reach onRequestPermissionsResult and resume the opening. Otherwise it always
        // finishes once stopped.
        if (!PermissionRequester.isCameraRequestPending()) {
            finish()
        }
        // Detached on every stop; handlePendingLink attaches it again on the next resume or new
        // intent.
        openingManager.detach()
        ScannerLifecycle.unregister(this)
    }

    /**
     * [Activity.onNewIntent].
     *
     * @param intent new intent associated with this instance
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so handlePendingLink reads the new link's extras, not those
        // of the intent that first started the activity.
        setIntent(intent)
        handlePendingLink()
    }

    /** Opens the current link once the model is usable, otherwise goes through the splash screen. */
    private fun handlePendingLink() {
        // The task is cleared unless the link was opened internally with the extra set to true. A
        // missing intent or a missing extra counts as external.
        shouldClearTask = intent == null
                || !intent.getBooleanExtra(INTERNAL_OPENING_KEY, false)
        val parametricModel = ParametricModelProvider.instance().downloadState(DownloadMode.REQUIRED, false)
        // When the model is not usable yet, the splash screen is started instead: the link waits
        // where the splash's opening manager reads it once the download is complete.
        if (parametricModel != NavigationState.OK) {
            AppPreferences.setString(this, "DEEP_LINK_URI", AppOpeningManager.deepLinkPathOf(intent.dataString).orEmpty())
            SplashScreenActivity.start(this)
        } else {
            openingManager.attach(this, AppOpeningManager.Origin.DEEP_LINK)
            openingManager.onCacheReady()
        }
    }

    companion object {

        /** Intent extra set to `true` when the link is opened from inside the application. */
        private const val INTERNAL_OPENING_KEY = "LinkInternalOpeningKey"

        /**
         * Stored in the companion, so it is shared by all instances; the last handled link decides
         * it.
         */
        private var shouldClearTask = false

        /**
         * Adds the task clearing flags to the intent if it is opened from the [LinkActivity] and
         * the task should be cleared.
         *
         * @param openingIntent an Intent that may be used to open the [LinkActivity]
         */
        fun addTaskFlags(origin: Activity, openingIntent: Intent) {
            // Compares exact classes, so subclasses of LinkActivity never get the clearing flags.
            if (origin.javaClass == LinkActivity::class.java && shouldClearTask) {
                openingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
        }

        /** False marks the next link as opened from inside the app, so the task is kept. */
        fun setOpenedExternally(external: Boolean) { shouldClearTask = external }

    }

}
