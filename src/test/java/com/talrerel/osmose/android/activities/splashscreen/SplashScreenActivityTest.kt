package com.talrerel.osmose.android.activities.splashscreen

import com.talrerel.osmose.android.activities.HomeActivity
import android.content.Intent
import android.view.View
import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.AppPreferences
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.database.ParametricModelProvider
import com.talrerel.osmose.core.database.download.state.NavigationState
import com.talrerel.osmose.core.datalayer.enums.DownloadMode
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.stubs.server.CatalogServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SplashScreenActivityTest {
    private lateinit var server: CatalogServer
    private lateinit var driver: AppDriver

    @Before
    fun start() {
        server = CatalogServer(File("stubs/catalog-server"), 0).start()
        driver = AppDriver(server.baseUrl())
    }

    @After
    fun stop() {
        driver.destroyAll()
        Database.close()
        server.stop()
    }

    private fun requiredState() = ParametricModelProvider.instance().downloadState(DownloadMode.REQUIRED, false)

    /** Signs in on the launcher's login form and waits for the end of the download. */
    private fun signInAndDownload(): SplashScreenActivity {
        val splash = driver.start(driver.launcherIntent()) as SplashScreenActivity
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.splash_login_form).visibility)
        driver.type(splash, R.id.splash_login, "demo.shop")
        driver.type(splash, R.id.splash_password, "Oslo-2026-sample")
        driver.click(splash, R.id.splash_login_button)
        assertTrue(driver.waitUntil { server.downloadCompleteReports() > 0 && requiredState() == NavigationState.OK })
        return splash
    }

    @Test
    fun launcherSignsInDownloadsTheCatalogueThenOpensTheApp() {
        val splash = signInAndDownload()
        assertTrue(driver.waitUntil { splash.isFinishing })
        assertEquals("demo.shop", AppPreferences.getLogin().get())
        assertTrue(driver.followNextStarted(splash) is HomeActivity)
    }

    @Test
    fun wrongPasswordIsRefusedShownAndWipesTheCredentials() {
        val splash = driver.start(driver.launcherIntent())
        driver.type(splash, R.id.splash_login, "demo.shop")
        driver.type(splash, R.id.splash_password, "not-the-password")
        driver.click(splash, R.id.splash_login_button)

        val error = splash.findViewById<android.widget.TextView>(R.id.splash_error)
        assertTrue(driver.waitUntil { error.visibility == View.VISIBLE })
        assertEquals(splash.getString(R.string.bad_credentials), error.text.toString())
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.splash_login_form).visibility)
        assertFalse(AppPreferences.getLogin().isPresent)
        assertEquals(NavigationState.EMPTY, requiredState())
        assertEquals(0, server.downloadCompleteReports())
    }

    @Test
    fun updateCatalogueFetchesOnlyTheDiff() {
        val splash = signInAndDownload()
        val before = server.requests().size

        // What the settings' "update catalogue" does
        SplashScreenActivity.startWithDownloadMode(splash, SplashScreenActivity.SplashscreenDownloadMode.FORCE_UPDATE)
        driver.followNextStarted(splash)
        assertTrue(driver.waitUntil { server.downloadCompleteReports() == 2 })

        // Each endpoint that has diffs is fetched through its diff and removals, never in full.
        val fullFetches = server.requests().drop(before)
            .filter { it.startsWith("/api/") && !it.contains("/diff?") && !it.contains("/to_remove?") }
            .map { it.substring("/api/".length).substringBefore('?') }
            .filter { it != "version" && it != "security/download_complete" }
        assertTrue(server.requests().drop(before).any { it.startsWith("/api/furnitures/diff?") })
        assertTrue(fullFetches.toString(), fullFetches.none { APIEndpoint.from(it).isDiffCompatible })
    }

    @Test
    fun logoutReturnsToTheLoginAndWipesTheData() {
        val splash = signInAndDownload()

        // What the settings' logout does
        val logout = Intent(splash, SplashScreenActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .putExtra(splash.packageName + "LOGOUT_MODE", true)
        val login = driver.start(logout)

        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.splash_login_form).visibility)
        assertTrue(driver.waitUntil { requiredState() == NavigationState.EMPTY && !AppPreferences.getLogin().isPresent })
    }
}
