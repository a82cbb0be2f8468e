/*
 * Shows a full-screen video player for a path or URL handed over through an intent extra. When the
 * player reports it was closed, the activity finishes with a fade. start builds the intent and
 * runs the matching fade-in transition.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.AppPreferences
import com.talrerel.osmose.android.util.lockOrientationForDevice
import com.talrerel.osmose.android.util.videoplayer.VideoPlayer

/**
 * Play a video passed by path.
 */
class VideoActivity
    : AppCompatActivity(), VideoPlayer.VideoPlayerListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        lockOrientationForDevice(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_activity)

        // With no URL extra, as when start got a null url, the layout stays empty and no player is
        // shown.
        intent.getStringExtra(URL_KEY)?.let {
            VideoPlayer.show(supportFragmentManager,
                             findViewById(R.id.video_background),
                             intent.getStringExtra(URL_KEY))
        }
    }

    /** From [VideoPlayer.VideoPlayerListener]. */
    override fun onPlayerClosed() {
        // Clears the AR_SCREEN_VIDEO_ID preference before the activity finishes.
        AppPreferences.resetBoolean("AR_SCREEN_VIDEO_ID")
        finish()
        // Uses the same fade pair as start, so opening and closing look alike.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    companion object {

        internal const val URL_KEY = "url_key"

        /**
         * Runs the argument video.
         *
         * @param parent activity for animation settings and [Activity.startActivity]
         * @param url    path (or url) to the video being opened
         */
        fun start(parent: Activity, url: String?) {
            val videoActivity = Intent(parent, VideoActivity::class.java)
            // A null url leaves the extra out instead of storing null, and onCreate then skips the
            // player.
            if (url != null) {
                videoActivity.putExtra(URL_KEY, url)
            }
            parent.startActivity(videoActivity)
            parent.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

    }

}
