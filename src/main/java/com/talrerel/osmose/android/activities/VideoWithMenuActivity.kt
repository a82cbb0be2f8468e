/*
 * Plays a video embedded in the base activity's content frame, so the navigation menu stays
 * available. It marks the video navigation item as current and finishes with a fade once the
 * player closes.
 */
package com.talrerel.osmose.android.activities

import android.os.Bundle
import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.AppPreferences
import com.talrerel.osmose.android.util.lockOrientationForDevice
import com.talrerel.osmose.android.util.videoplayer.VideoPlayer

/**
 * Play a video passed by path.
 */
class VideoWithMenuActivity
    : BaseActivity(), VideoPlayer.VideoPlayerListener {

    /** From [BaseActivity.onCreate]. */
    override fun onCreate(savedInstanceState: Bundle?) {
        lockOrientationForDevice(this)
        super.onCreate(savedInstanceState)
        // An empty title leaves no activity label over the video.
        title = ""

        // The player is shown only on first creation, because after recreation savedInstanceState
        // is non-null.
        if (intent.getStringExtra(URL_KEY) != null && savedInstanceState == null) {
            VideoPlayer.showEmbedded(supportFragmentManager,
                                     findViewById(R.id.content_frame),
                                     intent.getStringExtra(URL_KEY))
        }
    }

    /** From [BaseActivity.onStart]. */
    override fun onStart() {
        setCurrentNavigationItem(NavigationItem.findByType(
            NavigationItem.Type.VIDEO))
        super.onStart()
    }

    /** From [VideoPlayer.VideoPlayerListener]. */
    override fun onPlayerClosed() {
        // Follows the same close path as VideoActivity: it clears the AR_SCREEN_VIDEO_ID
        // preference, finishes, then fades out.
        AppPreferences.resetBoolean("AR_SCREEN_VIDEO_ID")
        finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    companion object {

        internal const val URL_KEY = "url_key"

    }

}
