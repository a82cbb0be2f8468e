/*
 * Opens the two web screens through AppDriver.Session, which gives each test its app and driver,
 * and checks each with Robolectric's WebView shadow: the URL loaded is the screen's string
 * resource, and its client's shouldOverrideUrlLoading returns false for that URL, so the WebView
 * loads it, and true for a URL elsewhere, so that load is cancelled. The website comes from the
 * drawer; the chat is started by an explicit intent.
 */
package com.talrerel.osmose.android.activities

import android.content.Intent
import com.talrerel.osmose.android.AppDriver
import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.views.TalrerelWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The website and the chat load their page and cancel links to other pages. */
@RunWith(RobolectricTestRunner::class)
class WebViewsTest {
    @get:Rule val app = AppDriver.Session()
    private val driver get() = app.driver

    @Test
    fun drawerWebsiteLoadsTheSiteAndBlocksOtherPages() {
        val home = driver.startToHome()
        val site = driver.openDrawerItem(home, NavigationItem.Type.WEB_LINK)!!
        assertTrue(site is WebViewClassicActivity)
        val webView = site.findViewById<TalrerelWebView>(R.id.webview)
        val url = site.getString(R.string.drawer_website_menu_link)

        // lastLoadedUrl is the URL last passed to loadUrl.
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        val client = shadowOf(webView).webViewClient
        // false lets the page's own URL load; true for another host cancels it.
        assertFalse(client.shouldOverrideUrlLoading(webView, url))
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/page"))
    }

    @Test
    fun chatLoadsTheChatAndBlocksOtherPages() {
        val home = driver.startToHome()
        // Nothing in the app opens the chat: it is started by its intent.
        val chat = driver.start(Intent(home, WebViewChatActivity::class.java))
        val webView = chat.findViewById<TalrerelWebView>(R.id.webview)
        val url = chat.getString(R.string.chat_url)

        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        val client = shadowOf(webView).webViewClient
        assertFalse(client.shouldOverrideUrlLoading(webView, url))
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/page"))
    }
}
