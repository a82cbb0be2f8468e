/*
 * Shows the drawer's website link in a web view, with previous and next buttons that move through
 * its history. Their enabled state is refreshed on each page change, and the hardware back key
 * steps back through that history before falling back to the default handling.
 */
package com.talrerel.osmose.android.activities

import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import com.google.common.collect.Maps
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.util.lockOrientationForDevice
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.TalrerelWebView

/**
 * Generic WebView Activity wrapper.
 */
class WebViewClassicActivity : BaseActivity() {
  /**
   * Null until onCreate assigns it; onKeyDown checks it for null before using it.
   */
  private var  webView: TalrerelWebView? = null


  override fun onCreate(savedInstanceState: Bundle?) {
    lockOrientationForDevice(this)
    super.onCreate(savedInstanceState)
    // Clear the title
    setTitle("")
    layoutInflater.inflate(R.layout.webview_classic_activity, findViewById<ViewGroup>(R.id.content_frame), true)
    webView = findViewById(R.id.webview)
    val previousFab = findViewById<TalrerelImageButton>(R.id.webview_previous)
    previousFab.setOnClickListener { webView?.goBack() }
    val nextFab = findViewById<TalrerelImageButton>(R.id.webview_next)
    nextFab.setOnClickListener { webView?.goForward() }
    webView!!.loadUrlWithOverrides(getString(R.string.drawer_website_menu_link), Maps.newHashMap())
    webView!!.blockNavigation()
    webView!!.setLoadingView(findViewById(R.id.webview_loading))
    // Button states change only when this listener fires, so until the first page change they keep
    // their layout defaults.
    webView!!.setPageChangeListener(object : TalrerelWebView.PageChangeListener {
      override fun onPageChanged() {
        previousFab.isEnabled = webView!!.canGoBack()
        nextFab.isEnabled = webView!!.canGoForward()
      }
    })
  }

  override fun onStart() {
    // Marks the web-link drawer entry as current before the base onStart runs.
    setCurrentNavigationItem(NavigationItem.findByType(NavigationItem.Type.WEB_LINK))
    super.onStart()
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    // The back key is consumed only while the page history allows going back; otherwise the base
    // class handles it.
    if (keyCode == KeyEvent.KEYCODE_BACK && (webView != null && webView!!.canGoBack())) {
      webView?.goBack()
      return true
    }
    return super.onKeyDown(keyCode, event)
  }


  companion object

}
