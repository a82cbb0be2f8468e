package com.talrerel.osmose.android.activities

import android.view.View
import android.widget.SeekBar
import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.medley.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The drawer's video plays the server's video (10 s); a tap on it pauses it, another plays it on. */
@RunWith(RobolectricTestRunner::class)
class VideoWithMenuActivityTest {
    @get:Rule val app = AppDriver.Session()
    private val server get() = app.server
    private val driver get() = app.driver

    @Test
    fun drawerVideoPlaysPausesAndPlaysOn() {
        val home = driver.startToHome()
        val video = driver.openDrawerItem(home, NavigationItem.Type.VIDEO)!!
        assertTrue(video is VideoWithMenuActivity)

        // The player reads the stream from the server, then shows its picture.
        val surface = video.findViewById<View>(R.id.video_fragment_surface_view)
        assertTrue(driver.waitUntil(10_000) { surface.visibility == View.VISIBLE })
        assertTrue(server.requests().contains("/files/videos/presentation.mp4"))
        // Embedded in the screen: no buttons over it; its position (thousandths) follows the clock.
        assertEquals(View.GONE, video.findViewById<View>(R.id.video_fragment_controls).visibility)
        val position = video.findViewById<SeekBar>(R.id.video_fragment_seekbar)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(driver.waitUntil(5_000) { position.progress in 200..499 })

        // A tap on the picture pauses it: the position stays.
        val picture = video.findViewById<View>(R.id.video_fragment_video_container)
        picture.performClick()
        Thread.sleep(600)
        val paused = position.progress
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        Thread.sleep(600)
        assertEquals(paused, position.progress)

        // Another tap plays it on from there.
        picture.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(driver.waitUntil(5_000) { position.progress >= paused + 250 })
    }
}
