/*
 * Sends deep links through the app against the stub catalogue server, starting from the home
 * screen each time. `openLink` builds the VIEW intent the system would send and starts whichever
 * activity the manifest resolves it to. An accepted link makes that activity ask for another
 * screen: `openedBy` collects that request, and the test starts it itself and reads it with
 * `shows`. A refused link finishes the link activity, shows a toast and starts nothing. The server
 * must be running before the driver is built, because the driver takes the server's base URL.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.stubs.server.CatalogServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * A link tapped while the app is signed in and downloaded opens its screen, or is
 * refused with its message; the drawer's store share hands such a link.
 */
@RunWith(RobolectricTestRunner::class)
class LinkActivityTest {
    private lateinit var server: CatalogServer
    private lateinit var driver: AppDriver
    private lateinit var home: Activity

    @Before
    fun start() {
        // The stub catalogue is served from the stubs folder, and `start()` returns the server so
        // `baseUrl()` can be read on the next line.
        server = CatalogServer(File("stubs/catalog-server"), 0).start()
        driver = AppDriver(server.baseUrl())
        home = driver.startToHome()
    }

    @After
    fun stop() {
        // Teardown runs in the reverse order of setup: activities first, then the shared Database,
        // then the server.
        driver.destroyAll()
        Database.close()
        server.stop()
    }

    /** What the system does with a tapped link: it starts the manifest's activity for a VIEW of it. */
    private fun openLink(link: String): Activity {
        // Adding BROWSABLE makes the intent match only the filters that accept links tapped from
        // outside the app, as a real tap would.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        // Returns null when no manifest filter matches the link, and the test then fails with the
        // link in its message.
        val resolved = driver.application.packageManager.resolveActivity(intent, 0)
            ?: throw AssertionError("No activity for $link")
        // Naming the resolved class makes the intent explicit, so `driver.start` launches exactly
        // the activity the system would pick.
        intent.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name)
        return driver.start(intent)
    }

    /** The screen the link's activity asks for (its data are read in the background). */
    private fun openedBy(link: Activity): Intent {
        var next: Intent? = null
        // `nextStartedActivity` removes the intent from the shadow's queue, so it is polled until
        // the link activity's background work has started something.
        assertTrue(driver.waitUntil { next = shadowOf(link).nextStartedActivity; next != null })
        return next!!
    }

    /** True once [activity] shows each of [texts] as one of its lines. */
    private fun shows(activity: Activity, vararg texts: String) = driver.waitUntil(10_000) {
        // Lines are trimmed and compared whole, so a text inside a longer line does not count.
        val lines = AppDriver.screen(activity).lines().map { it.trim() }
        texts.all { it in lines }
    }

    @Test
    fun categoryLinkOpensThatCategory() {
        val catalog = driver.start(openedBy(openLink("osmose://open?deepLinkType=category_opening&categoryId=11")))
        assertTrue(catalog is CatalogActivity)
        // The screen dump is the failure message, so a miss shows what was on screen.
        assertTrue(AppDriver.screen(catalog), shows(catalog, "Armchairs", "Oslo armchair"))
    }

    @Test
    fun datasheetLinkOpensThatDatasheet() {
        val catalog = driver.start(openedBy(openLink("osmose://open?deepLinkType=datasheet_opening&catalogId=2&furnitureId=200")))
        assertTrue(catalog is CatalogActivity)
        assertTrue(AppDriver.screen(catalog), shows(catalog, "Nara table", "NAR-160"))
    }

    @Test
    fun unknownLinkIsRefusedWithItsMessage() {
        val link = openLink("osmose://open?deepLinkType=teleport&categoryId=10")
        // A refused link is detected by the link activity finishing; only after that are its toast
        // and the absence of a next screen checked.
        assertTrue(driver.waitUntil { link.isFinishing })
        assertEquals(link.getString(R.string.error_deep_linking_invalid_link), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(link).nextStartedActivity)
    }

    @Test
    fun linkToAnUnknownFurnitureIsRefusedWithItsMessage() {
        val link = openLink("osmose://open?deepLinkType=datasheet_opening&catalogId=2&furnitureId=999999")
        assertTrue(driver.waitUntil { link.isFinishing })
        assertEquals(link.getString(R.string.error_deep_linking_unknown_furniture), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(link).nextStartedActivity)
    }

    @Test
    fun linkToAnUnknownCatalogIsRefusedWithItsMessage() {
        val link = openLink("osmose://open?deepLinkType=datasheet_opening&catalogId=999999&furnitureId=200")
        assertTrue(driver.waitUntil { link.isFinishing })
        assertEquals(link.getString(R.string.error_deep_linking_unknown_catalog), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(link).nextStartedActivity)
    }

    @Test
    fun linkEndingOnAKeyWithoutValueIsRefusedWithItsMessage() {
        // The last parameter is a key with no `=` and no value.
        val link = openLink("osmose://open?deepLinkType=datasheet_opening&catalogId=2&furnitureRef")
        assertTrue(driver.waitUntil { link.isFinishing })
        assertEquals(link.getString(R.string.error_deep_linking_invalid_link), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(link).nextStartedActivity)
    }

    @Test
    fun storeShareHandsTheLinkThatOpensTheApp() {
        // The store share starts a chooser that wraps a plain-text SEND intent, and that intent's
        // text is the link passed to `openLink` below.
        driver.tapDrawerItem(home, NavigationItem.Type.STORE_SHARE)
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)

        // Whoever receives it and taps it comes to the app's home.
        val opened = driver.start(openedBy(openLink(share.getStringExtra(Intent.EXTRA_TEXT)!!)))
        assertTrue(opened is HomeActivity)
    }
}
