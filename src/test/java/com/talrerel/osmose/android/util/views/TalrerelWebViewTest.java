/*
 * Checks the WebViewClient that loadUrlWithOverrides installs, which the test fetches through the
 * Robolectric shadow and calls directly. A false result from shouldOverrideUrlLoading lets the
 * page load, and true stops it. The Runnable given for a listed URL runs when that URL is checked.
 */
package com.talrerel.osmose.android.util.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebViewClient;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The web view's rule: only the loaded and listed URLs open until navigation is allowed; blocking again restores that. */
@RunWith(RobolectricTestRunner.class)
public class TalrerelWebViewTest {

    @Test
    public void onlyListedUrlsOpenWhileNavigationIsBlocked() {
        TalrerelWebView webView = new TalrerelWebView(RuntimeEnvironment.getApplication());
        // A one-element array is used because the lambda may only capture effectively final
        // locals, yet it must count its own runs.
        final int[] successes = {0};
        Map<String, Optional<Runnable>> overrides = Maps.newHashMap();
        overrides.put("https://shop.example/success", Optional.of(() -> successes[0]++));
        webView.loadUrlWithOverrides("https://shop.example/", overrides);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertFalse(client.shouldOverrideUrlLoading(webView, "https://shop.example/"));
        // The listed URL loads, and this check runs its Runnable exactly once.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://shop.example/success"));
        assertEquals(1, successes[0]);
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/"));

        // allowNavigation lifts the block for a URL that is not listed, and blockNavigation puts
        // the block back.
        webView.allowNavigation();
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/"));
        webView.blockNavigation();
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/"));
    }
}
