/*
 * Starts the app from its launcher intent under the mcc999 qualifier, whose resources must set
 * ar_required_for_app_start. It then signs in and checks that the splash finishes, shows the
 * "cannot start" toast and starts no other activity. The AppDriver.Session rule provides the
 * driver that each step uses.
 */
package com.talrerel.osmose.android.activities.splashscreen

import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.medley.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The start check: with "AR required to start" set, a device without AR (ARCore unsupported) does not start the app. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "mcc999")
class ArRequiredStartTest {
    @get:Rule val app = AppDriver.Session()
    /**
     * This is a getter, so each use reads the rule's current driver instead of one captured when
     * the test object was built.
     */
    private val driver get() = app.driver

    @Test
    fun withoutArTheAppRefusesToStart() {
        val splash = driver.start(driver.launcherIntent())
        assertTrue(splash.resources.getBoolean(R.bool.ar_required_for_app_start))
        driver.type(splash, R.id.splash_login, "demo.shop")
        driver.type(splash, R.id.splash_password, "Oslo-2026-sample")
        driver.click(splash, R.id.splash_login_button)

        // The refusal comes only after the sign-in, and it closes the splash itself.
        assertTrue(driver.waitUntil { splash.isFinishing })
        assertEquals(splash.getString(R.string.ar_required_cannot_start), ShadowToast.getTextOfLatestToast())
        // No next activity: the app stops at the splash instead of opening the home.
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
