/*
 * Checks that the home's scan shortcut opens BarcodeActivity and that a QR code seen by the camera
 * opens its deep link in the catalogue. Each test starts its own stub catalog server and driver
 * and draws the QR code into a PNG whose path goes in CameraSource.PICTURE_PROPERTY. The flow goes
 * home, then scanner, then LinkActivity, then the activity that LinkActivity starts. The surface
 * callbacks must be fired by hand before the scanner reacts. Teardown clears the property,
 * destroys the activities, closes the Database and only then stops the server.
 */
package com.talrerel.osmose.android.activities

import android.view.SurfaceView
import com.google.android.gms.vision.CameraSource
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.camera.CameraSourcePreview
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.stubs.server.CatalogServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The home's scan shortcut opens the scanner; the QR code the camera sees opens its link. */
@RunWith(RobolectricTestRunner::class)
class BarcodeActivityTest {
    /**
     * JUnit deletes this folder, and the PNG in it, after each test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: CatalogServer
    private lateinit var driver: AppDriver

    @Before
    fun start() {
        // Port 0 is given, and the address is read back from baseUrl(), so no fixed port is
        // assumed.
        server = CatalogServer(File("stubs/catalog-server"), 0).start()
        driver = AppDriver(server.baseUrl())
    }

    @After
    fun stop() {
        // The property is cleared so that a later test's camera does not see this picture.
        System.clearProperty(CameraSource.PICTURE_PROPERTY)
        driver.destroyAll()
        Database.close()
        server.stop()
    }

    /** The picture the camera sees: [text] as a QR code. */
    private fun cameraSees(text: String) {
        // The matrix is 300 by 300. Each set cell is written black (0) and each clear one white
        // (0xFFFFFF), so a dark module at (10, 10) becomes a black pixel there.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val image = BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until 300) for (x in 0 until 300) image.setRGB(x, y, if (matrix.get(x, y)) 0 else 0xFFFFFF)
        val picture = folder.newFile("qr.png")
        ImageIO.write(image, "png", picture)
        // The absolute path keeps the picture found whatever the working directory.
        System.setProperty(CameraSource.PICTURE_PROPERTY, picture.absolutePath)
    }

    @Test
    fun scannedQrCodeOpensItsLink() {
        cameraSees("osmose://open?deepLinkType=category_opening&categoryId=11")
        val home = driver.startToHome()
        // The second home page ("Armchairs") has the scan shortcut.
        driver.tapHomeShortcut(home, 2, R.string.home_shortcut_qr_codes)
        val scanner = driver.followNextStarted(home)!!
        assertTrue(scanner is BarcodeActivity)

        // The camera starts once the preview's surface exists.
        val surface = scanner.findViewById<CameraSourcePreview>(R.id.fragment_barcode_preview).getChildAt(0) as SurfaceView
        // Robolectric's fake surface holder calls no callback by itself. Calling surfaceCreated on
        // each registered callback is what lets the camera start.
        val holder = shadowOf(surface).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        driver.idle()

        val link = driver.followNextStarted(scanner)!!
        assertTrue(link is LinkActivity)
        var next: android.content.Intent? = null
        // The lambda stores the intent in next as a side effect and turns true once Robolectric
        // has recorded one.
        assertTrue(driver.waitUntil { next = shadowOf(link).nextStartedActivity; next != null })
        // Robolectric records started intents without launching them, so the catalogue is started
        // explicitly.
        val catalog = driver.start(next!!)
        assertTrue(catalog is CatalogActivity)
        // Lines are trimmed because the dump may indent them. The dump is also the failure
        // message.
        assertTrue(AppDriver.screen(catalog), driver.waitUntil(10_000) {
            AppDriver.screen(catalog).lines().map { it.trim() }.containsAll(listOf("Armchairs", "Oslo armchair"))
        })
    }
}
