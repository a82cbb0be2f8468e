package com.talrerel.osmose.android.activities.splashscreen

import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.stubs.server.CatalogServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/** J4's check: with "AR required to start" set, a device without AR (ARCore unsupported) does not start the app. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "mcc999")
class ArRequiredStartTest {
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

    @Test
    fun withoutArTheAppRefusesToStart() {
        val splash = driver.start(driver.launcherIntent())
        assertTrue(splash.resources.getBoolean(R.bool.ar_required_for_app_start))
        driver.type(splash, R.id.splash_login, "demo.shop")
        driver.type(splash, R.id.splash_password, "Oslo-2026-sample")
        driver.click(splash, R.id.splash_login_button)

        assertTrue(driver.waitUntil { splash.isFinishing })
        assertEquals(splash.getString(R.string.ar_required_cannot_start), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
