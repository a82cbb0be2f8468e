package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebViewClient;

import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.views.TalrerelWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J31: the chat web view loads the chat URL and cancels links to other pages. */
@RunWith(RobolectricTestRunner.class)
public class WebViewChatActivityTest {

    @Test
    public void loadsTheChatUrlAndBlocksOtherLinks() {
        WebViewChatActivity activity = Robolectric.buildActivity(WebViewChatActivity.class).setup().get();
        TalrerelWebView webView = activity.findViewById(R.id.webview);
        String chatUrl = activity.getString(R.string.chat_url);

        assertEquals(chatUrl, shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(webView, chatUrl));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/page"));
    }
}
