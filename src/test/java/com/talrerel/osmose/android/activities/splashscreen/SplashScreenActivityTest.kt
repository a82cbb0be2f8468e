/*
 * Drives the splash screen end to end against a local CatalogServer that serves a per-test copy of
 * the stubs/catalog-server catalogue. The tests cover sign-in, the first download, a second
 * launch, wrong credentials, diff updates, logout, retries after a file fails, refusal of an old
 * app and links opened before sign-in. Each test starts the server and an AppDriver pointed at it,
 * and afterwards tears both down together with the database. A test changes the server's answers
 * by rewriting files in its copy. Progress is read from the server's request log, its
 * download-complete reports and the REQUIRED download state.
 */
package com.talrerel.osmose.android.activities.splashscreen

import com.talrerel.osmose.android.activities.HomeActivity
import android.content.Intent
import android.net.Uri
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.activities.LinkActivity
import android.os.Looper
import android.view.View
import android.widget.TextView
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
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.ServerSocket
import java.net.URLEncoder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashScreenActivityTest {
    /**
     * The temporary folder is removed after each test, so one test's edits to the catalogue copy
     * never reach the next.
     */
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: CatalogServer
    private lateinit var driver: AppDriver

    /** The server's copy of the sample catalogue, which a test may change. */
    private lateinit var data: File

    @Before
    fun start() {
        data = folder.newFolder("catalog-server")
        File("stubs/catalog-server").copyRecursively(data, true)
        // Port 0 asks the system for a free port, so the driver takes the server's address from
        // baseUrl.
        server = CatalogServer(data, 0).start()
        driver = AppDriver(server.baseUrl())
    }

    @After
    fun stop() {
        // Teardown order: the activities first, then the database, then the server.
        driver.destroyAll()
        Database.close()
        server.stop()
    }

    /**
     * The download state of the REQUIRED data. The tests compare it with OK after a download,
     * EMPTY after a refusal or wipe, and FILES_TO_DOWNLOAD while a file is still missing.
     */
    private fun requiredState() = ParametricModelProvider.instance().downloadState(DownloadMode.REQUIRED, false)

    /** From now on the server answers every API call with 426, as to an app too old for it. */
    private fun serverRequiresANewerApp() {
        val config = File(data, "server.json")
        // A plain text replacement, so it only takes effect if server.json holds exactly
        // "min_app_version": 0 with that spacing.
        config.writeText(config.readText().replace("\"min_app_version\": 0", "\"min_app_version\": 999999999"))
    }

    /** The countdown the splash shows while the service waits to retry. */
    private fun showsRetryCountdown(splash: SplashScreenActivity) =
        splash.findViewById<TextView>(R.id.splash_message).text.toString() ==
            splash.getString(R.string.automatic_retry).replace("COUNTDOWN", "10")

    /** Signs in on the launcher's login form, which starts the download. */
    private fun signIn(): SplashScreenActivity {
        val splash = driver.start(driver.launcherIntent()) as SplashScreenActivity
        // The login form shows only because no one is signed in yet.
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.splash_login_form).visibility)
        driver.type(splash, R.id.splash_login, "demo.shop")
        driver.type(splash, R.id.splash_password, "Oslo-2026-sample")
        driver.click(splash, R.id.splash_login_button)
        return splash
    }

    /** Signs in on the launcher's login form and waits for the end of the download. */
    private fun signInAndDownload(): SplashScreenActivity {
        val splash = signIn()
        // The download counts as done only when the server has received at least one
        // download-complete report and the REQUIRED state also reads OK.
        assertTrue(driver.waitUntil { server.downloadCompleteReports() > 0 && requiredState() == NavigationState.OK })
        return splash
    }

    @Test
    fun launcherSignsInDownloadsTheCatalogueThenOpensTheApp() {
        val splash = signInAndDownload()
        // The next started activity is read only once the splash has finished.
        assertTrue(driver.waitUntil { splash.isFinishing })
        assertEquals("demo.shop", AppPreferences.getLogin().get())
        assertTrue(driver.followNextStarted(splash) is HomeActivity)
    }

    @Test
    fun secondLaunchSignedInWithCompleteDataOpensTheHome() {
        // A full first run to the home, then closed, leaves a stored login and complete data for
        // the next launch.
        driver.close(driver.startToHome())

        val splash = driver.start(driver.launcherIntent())
        // The wait is 20 000 ms, because the splash has to check the stored data before it
        // finishes.
        assertTrue(driver.waitUntil(20_000) { splash.isFinishing })
        assertTrue(driver.followNextStarted(splash) is HomeActivity)
    }

    @Test
    fun wrongPasswordIsRefusedShownAndWipesTheCredentials() {
        val splash = driver.start(driver.launcherIntent())
        driver.type(splash, R.id.splash_login, "demo.shop")
        // A wrong password for a valid login.
        driver.type(splash, R.id.splash_password, "not-the-password")
        driver.click(splash, R.id.splash_login_button)

        val error = splash.findViewById<android.widget.TextView>(R.id.splash_error)
        assertTrue(driver.waitUntil { error.visibility == View.VISIBLE })
        assertEquals(splash.getString(R.string.bad_credentials), error.text.toString())
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.splash_login_form).visibility)
        // The refusal wipes the stored login. Nothing is downloaded: the state stays EMPTY and the
        // server gets no completion report.
        assertFalse(AppPreferences.getLogin().isPresent)
        assertEquals(NavigationState.EMPTY, requiredState())
        assertEquals(0, server.downloadCompleteReports())
    }

    @Test
    fun updateCatalogueFetchesOnlyTheDiff() {
        val splash = signInAndDownload()
        // Requests made before the update are skipped below, so that only the update's own
        // requests are examined.
        val before = server.requests().size

        // What the settings' "update catalogue" does
        SplashScreenActivity.startWithDownloadMode(splash, SplashScreenActivity.SplashscreenDownloadMode.FORCE_UPDATE)
        driver.followNextStarted(splash)
        // A second download-complete report marks the end of the update.
        assertTrue(driver.waitUntil { server.downloadCompleteReports() == 2 })

        // Each endpoint that has diffs is fetched through its diff and removals, never in full.
        val fullFetches = server.requests().drop(before)
            .filter { it.startsWith("/api/") && !it.contains("/diff?") && !it.contains("/to_remove?") }
            .map { it.substring("/api/".length).substringBefore('?') }
            .filter { it != "version" && it != "security/download_complete" }
        // At least one furniture diff request shows that the update did go through diffs.
        assertTrue(server.requests().drop(before).any { it.startsWith("/api/furnitures/diff?") })
        // fullFetches keeps the API paths that are neither diffs nor removals, cut down to the
        // endpoint name, so "/api/furnitures?page=1" would become "furnitures". The version and
        // download-complete calls are left out. Each endpoint that remains must be one that
        // APIEndpoint marks as not diff-compatible. The list doubles as the failure message.
        assertTrue(fullFetches.toString(), fullFetches.none { APIEndpoint.from(it).isDiffCompatible })
    }

    @Test
    fun logoutReturnsToTheLoginAndWipesTheData() {
        val splash = signInAndDownload()

        // What the settings' logout does
        val logout = Intent(splash, SplashScreenActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .putExtra(splash.packageName + "LOGOUT_MODE", true)
        // NEW_TASK with CLEAR_TASK starts the splash as the only activity, and the extra named
        // after the package plus LOGOUT_MODE asks it to log out.
        val login = driver.start(logout)

        // The login form shows again at once, before the wipe finishes.
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.splash_login_form).visibility)
        // The wipe closes the database while it reopens it: a read meanwhile fails.
        assertTrue(driver.waitUntil { runCatching { requiredState() }.getOrNull() == NavigationState.EMPTY && !AppPreferences.getLogin().isPresent })
    }

    /** The sofa's model lies where nothing answers: the file stage fails and the service retries. */
    private fun sofaModelUnreachable() {
        // Binding port 0 and closing the socket at once, through use, gives a port that most
        // likely has nothing listening on it.
        val closedPort = ServerSocket(0).use { it.localPort }
        val documents = File(data, "endpoints/documents.json")
        // Only the sofa model's entry is pointed at the closed port, so every other document still
        // downloads.
        documents.writeText(documents.readText().replace("\"files/models/sofa-oslo.obj\"", "\"http://localhost:$closedPort/sofa-oslo.obj\""))
    }

    @Test
    fun appOpensOnlyOnceTheDownloadIsComplete() {
        sofaModelUnreachable()
        val splash = signIn()
        // The countdown shows that the file stage failed and that a retry is waiting.
        assertTrue(driver.waitUntil { showsRetryCountdown(splash) })

        // The countdown runs out and the download starts again: the app does not open meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        // The 3 000 ms wait returns false: the splash did not finish while the download started
        // again.
        assertFalse(driver.waitUntil(3_000) { splash.isFinishing })
        // The required files are still pending, which is why the app stays closed.
        assertEquals(NavigationState.FILES_TO_DOWNLOAD, requiredState())
    }

    @Test
    @Config(qualifiers = "mcc990")
    fun dataValidationBuildReportsTheFailedDocuments() {
        sofaModelUnreachable()
        val splash = signIn()
        assertTrue(driver.waitUntil { showsRetryCountdown(splash) })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        // Under the mcc990 qualifier, failed documents are written to this report in the app's
        // files directory.
        val report = File(splash.filesDir, "failed_documents_report.txt")
        // The report is complete once written (it exists from its first byte).
        assertTrue(driver.waitUntil { report.exists() && report.readText().contains("sofa-oslo.obj") })
    }

    @Test
    fun updateThatFailsKeepsTheCatalogueAndAsksForAnAppUpdate() {
        val home = driver.startToHome()
        // The number of companies before the update, compared once the update has been refused.
        val companies = Database.instance()!!.cacheDb().rawQuery("SELECT _id FROM companies", null).use { it.count }
        serverRequiresANewerApp()

        SplashScreenActivity.startWithDownloadMode(home, SplashScreenActivity.SplashscreenDownloadMode.FORCE_UPDATE)
        // The update runs in a new splash, started from the home.
        val update = driver.followNextStarted(home) as SplashScreenActivity
        // Refused at once and on each immediate retry, the update waits for its next retry.
        assertTrue(driver.waitUntil { showsRetryCountdown(update) })
        // Meanwhile the user is told to update the app.
        val error = update.findViewById<TextView>(R.id.splash_error)
        assertTrue(driver.waitUntil { error.visibility == View.VISIBLE && error.text.toString() == update.getString(R.string.app_update_required) })
        // The refused update leaves the stored catalogue in place: its state stays OK and the
        // company count is unchanged.
        assertEquals(NavigationState.OK, requiredState())
        assertEquals(companies, Database.instance()!!.cacheDb().rawQuery("SELECT _id FROM companies", null).use { it.count })
    }

    @Test
    fun appTooOldForTheServerIsToldToUpdate() {
        // The server is changed before sign-in, so the very first request is refused.
        serverRequiresANewerApp()
        val splash = signIn()

        val error = splash.findViewById<TextView>(R.id.splash_error)
        assertTrue(driver.waitUntil { error.visibility == View.VISIBLE })
        assertEquals(splash.getString(R.string.app_update_required), error.text.toString())
    }

    /** Taps [uri] before the first sign-in, then signs in: the splash, once it opened the category's screen. */
    private fun openCategoryLinkBeforeSignIn(uri: String): SplashScreenActivity {
        // The link goes to LinkActivity as an ACTION_VIEW intent. Since no one is signed in yet,
        // it hands over to the splash.
        val link = driver.start(Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(driver.application, LinkActivity::class.java))
        val splash = driver.followNextStarted(link) as SplashScreenActivity
        driver.type(splash, R.id.splash_login, "demo.shop")
        driver.type(splash, R.id.splash_password, "Oslo-2026-sample")
        driver.click(splash, R.id.splash_login_button)

        var opened: Intent? = null
        // The lambda keeps the intent in opened, because the shadow hands out each started intent
        // only once.
        assertTrue(driver.waitUntil { opened = shadowOf(splash).nextStartedActivity; opened != null })
        // The link's target, the catalogue screen, opens after the download instead of the home.
        assertEquals(CatalogActivity::class.java.name, opened!!.component!!.className)
        return splash
    }

    @Test
    fun linkOpenedBeforeTheFirstSignInOpensItsScreenAfterTheDownload() {
        // A direct category link for category 11.
        openCategoryLinkBeforeSignIn("osmose://open?deepLinkType=category_opening&categoryId=11")
    }

    @Test
    fun branchLinkOpenedBeforeTheFirstSignInOpensItsScreenInsteadOfTheSplash() {
        // The direct link is URL-encoded as the $deeplink_path parameter of a branch link. The
        // backslash stops Kotlin from reading $deeplink_path as a string template.
        val path = URLEncoder.encode("osmose://open?deepLinkType=category_opening&categoryId=11", "UTF-8")
        // The splash finishes because the category's screen takes its place.
        assertTrue(openCategoryLinkBeforeSignIn("osmose://branch?\$deeplink_path=$path").isFinishing)
    }
}
