/*
 * Shows a chat page from a string resource in a web view, with orientation locked per device
 * before creation; tapping the background around the web view closes the screen.
 */
package com.talrerel.osmose.android.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.google.common.collect.Maps
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.lockOrientationForDevice
import com.talrerel.osmose.android.util.views.TalrerelWebView

class WebViewChatActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    lockOrientationForDevice(this)
    super.onCreate(savedInstanceState)
    setContentView(R.layout.webview_chat_activity)
    // The background tap calls AppCompatActivity's onBackPressed directly.
    findViewById<View>(R.id.webview_background).setOnClickListener { super@WebViewChatActivity.onBackPressed() }
    val webView = findViewById<TalrerelWebView>(R.id.webview)
    webView.loadUrlWithOverrides(getString(R.string.chat_url), Maps.newHashMap())
    webView.setLoadingView(findViewById(R.id.webview_loading))
  }

  companion object
}
