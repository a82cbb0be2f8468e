package com.talrerel.osmose.android.util.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.talrerel.osmose.android.util.AnimatorManager;
import com.talrerel.osmose.android.util.ViewUtils;

import java.util.Map;

/**
 * WebView that, until allowNavigation is called, cancels every link except URLs registered through
 * loadUrlWithOverrides, and reports loading and page changes to optional listeners.
 */
public class TalrerelWebView extends WebView {

    private PageClient client;

    public TalrerelWebView(Context context) {
        super(context);
        initSettings();
    }

    public TalrerelWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public TalrerelWebView(Context context, AttributeSet atts, int defStyle) {
        super(context, atts, defStyle);
        initSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        // The client is created in every constructor before any setter can run, so the setters
        // below use it without a null check.
        client = new PageClient();
        setWebViewClient(client);
        setWebChromeClient(new WebChromeClient());

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // setMediaPlaybackRequiresUserGesture exists only from API 17; older devices get plugin
        // support instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(true);
        } else {
            settings.setPluginState(WebSettings.PluginState.ON);
        }
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
    }

    /**
     * Loads {@code url}. While links are blocked, only that URL and the ones
     * in {@code overrides} may load; their actions run when they are opened.
     */
    public final void loadUrlWithOverrides(
            String url, Map<String, Optional<Runnable>> overrides) {
        // Overrides from an earlier call are dropped. The loaded URL is added with no action so
        // that its own load is never cancelled. Because putAll runs after, an entry for the same
        // URL in overrides replaces it.
        client.overrides.clear();
        client.overrides.put(url, Optional.absent());
        client.overrides.putAll(overrides);
        loadUrl(url);
    }

    /** Lets the user follow any link, not only the overridden ones. */
    public final void allowNavigation() {
        client.blockLinks = false;
    }

    /** Cancels again every link except the overridden ones. */
    public final void blockNavigation() {
        client.blockLinks = true;
    }

    public final void setLoadingView(View loadingView) {
        client.loadingView = loadingView;
        // Applied immediately so that a view set in the middle of a load shows the current state.
        client.updateLoadingView();
    }

    public final void setLoadingListener(WebViewLoadingListener listener) {
        client.loadingListener = listener;
        // The listener is called once right away, even if the loading state has not changed.
        client.notifyLoadingListener();
    }

    public final void setPageChangeListener(PageChangeListener listener) {
        client.pageChangeListener = listener;
        // The listener is called once right away, even if no page change has happened.
        client.notifyPageChange();
    }

    public final boolean isLoading() {
        return client.loading;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Reports the view as a text editor so the soft keyboard can attach.
        return true;
    }

    /**
     * Listener which will be notified whenever the page changes.
     */
    public interface PageChangeListener {

        void onPageChanged();
    }

    /**
     * Listener which will be notified whenever the loading state changes.
     */
    public interface WebViewLoadingListener {

        void onLoadingStateChanged();
    }

    /**
     * Client that keeps track of loading state.
     */
    static final class PageClient extends WebViewClient {

        private final Map<String, Optional<Runnable>> overrides = Maps.newHashMap();
        private boolean blockLinks = true;
        private String currentUrl = "";
        private boolean loading;

        private View loadingView;
        private WebViewLoadingListener loadingListener;
        private PageChangeListener pageChangeListener;

        private PageClient() {}

        @SuppressWarnings("deprecation")
        @Override
        public final boolean shouldOverrideUrlLoading(
                WebView view, String url) {
            // Both overloads go through handleUrl, so blocking behaves the same on every API
            // level.
            return handleUrl(url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(
                WebView view, WebResourceRequest rq) {
            return handleUrl(rq.getUrl().toString());
        }

        private boolean handleUrl(String url) {
            // Returning true cancels the navigation. While links are blocked, every unlisted URL
            // is cancelled; once they are allowed, none is.
            boolean handled = blockLinks;

            // Listed URLs always load, running their action if one is given.
            if (overrides.containsKey(url)) {
                handled = false;
                if (overrides.get(url).isPresent()) {
                    // The entry stays in the map, so the action runs each time the URL is opened,
                    // not just once.
                    overrides.get(url).get().run();
                }
            }
            return handled;
        }

        @Override
        public final void onPageStarted(
                WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Recorded so that onPageFinished can ignore finish events for other URLs.
            currentUrl = url;
            setLoading(true);
        }

        @Override
        public final void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            // onPageCommitVisible exists only from API 23, so page-change listeners receive
            // nothing from here on earlier versions.
            notifyPageChange();
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only end when the current page finished loading.
            if (currentUrl.equals(url)) {
                setLoading(false);
            }
        }

        /**
         * Changes whether or not we are loading, fading effects where
         * applicable.
         */
        private void setLoading(boolean isLoading) {
            // The loading view is re-animated on every call, but the listener fires only on a real
            // change. For example, two onPageStarted calls in a row notify once.
            boolean prevLoading = loading;
            loading = isLoading;
            updateLoadingView();
            if (prevLoading != isLoading) {
                notifyLoadingListener();
            }
        }

        /** Synchronizes the current loading state with the loading view. */
        private void updateLoadingView() {
            if (loadingView != null) {
                // Cancelling first keeps an unfinished fade from competing with the new one.
                AnimatorManager.cancelAnimations(loadingView);
                ViewUtils.AnimationBuilder.of(
                        loadingView,
                        loading ? ViewUtils.AnimationType.FADE_IN
                                : ViewUtils.AnimationType.FADE_OUT)
                        .start();
            }
        }

        /** Signal that the loading state has changed to any listeners. */
        private void notifyLoadingListener() {
            if (loadingListener != null) {
                loadingListener.onLoadingStateChanged();
            }
        }

        /** Signal that the page has changed to any listeners. */
        private void notifyPageChange() {
            if (pageChangeListener != null) {
                pageChangeListener.onPageChanged();
            }
        }
    }
}
