/*
 * Shows a popup activity that loads a quote web form in a web view and turns the form's outcome
 * into dialog buttons. The companion's start stores QuoteController.WebFormParameters in the
 * intent. onCreate reads them, binds the views held by WebviewView, wires the buttons and calls
 * reloadContent. reloadContent maps a success URL and a failure URL to runnables that move the
 * state to SUCCESS or FAILURE, and refreshButtons turns the current state into button labels,
 * enabled flags and fade animations. Loading changes reported by the web view re-run
 * refreshButtons with the same state, so the enabled flags follow loading.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.google.common.base.Optional
import com.google.common.collect.Maps
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.ViewUtils.AnimationBuilder
import com.talrerel.osmose.android.util.ViewUtils.AnimationType.FADE_IN
import com.talrerel.osmose.android.util.ViewUtils.AnimationType.FADE_OUT
import com.talrerel.osmose.android.util.lockOrientationForDevice
import com.talrerel.osmose.android.util.views.FragmentView
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.android.util.views.TalrerelWebView
import com.talrerel.osmose.core.app.wiring.Analytics
import com.talrerel.osmose.core.app.wiring.AnalyticsEvent
import com.talrerel.osmose.core.controller.controllers.quote.QuoteController

/**
 * Activity in charge of displaying the estimates form in a webview.
 */
class WebViewFormActivity : AppCompatActivity(), TalrerelWebView.WebViewLoadingListener {
    /** Interaction state.  */
    private enum class WebviewDialogState {
        /** Failed. Allows user to retry.  */
        FAILURE,
        /** Idle, allows user to cancel.  */
        IDLE,
        /** Succeeded. Allows user to finish.  */
        SUCCESS
    }

    /**
     * Holds view references that init looks up under the given parent and free clears, so the
     * activity dereferences them with !! only between those two calls.
     */
    private class WebviewView : FragmentView() {
        internal var webview: TalrerelWebView? = null
        internal var title: TalrerelTextView? = null
        internal var mainButton: TalrerelButton? = null
        internal var secondaryButton: TalrerelButton? = null
        internal var loadingView: View? = null

        override fun init(parent: View, savedState: Bundle?) {
            webview = parent.findViewById(R.id.webview) as TalrerelWebView?
            title = parent.findViewById(R.id.webviewform_title) as TalrerelTextView?
            mainButton = parent.findViewById(R.id.webviewform_button_main_button) as TalrerelButton?
            secondaryButton = parent.findViewById(R.id.webviewform_button_secondary_button) as TalrerelButton?
            loadingView = parent.findViewById(R.id.webview_loading)
        }

        override fun free() {
            webview = null
            title = null
            mainButton = null
            secondaryButton = null
            loadingView = null
        }
    }

    private val webviewView = WebviewView()
    /** Parameters of the webview call.  */
    private var parameters: QuoteController.WebFormParameters? = null
    /** Interaction state.  */
    private var state = WebviewDialogState.IDLE

    override fun onCreate(savedInstanceState: Bundle?) {
        lockOrientationForDevice(this)
        super.onCreate(savedInstanceState)
        // start puts this extra under PARAMETERS_KEY, and both the URL and the title are built
        // from it.
        parameters = intent.getSerializableExtra(PARAMETERS_KEY) as QuoteController.WebFormParameters
        if (parameters == null) {
            throw IllegalArgumentException("Parameters are not optional !")
        }
        setContentView(R.layout.webview_form_activity)
        val background = findViewById<View>(R.id.webview_background)
        webviewView.attach(background, savedInstanceState)
        // The listener on the background's parent makes a tap outside the form close it the same
        // way as the back key.
        val popupContainer = background.parent as View
        popupContainer.setOnClickListener {
            onBackPressed()
        }
        // Both buttons go through companion handlers that read state at click time, so
        // refreshButtons changes what a click does without binding new listeners.
        webviewView.mainButton!!.setOnClickListener(View.OnClickListener { WebViewFormActivity.onPositiveButtonClicked(this@WebViewFormActivity) })
        webviewView.secondaryButton!!.setOnClickListener(View.OnClickListener { WebViewFormActivity.onNegativeButtonClicked(this@WebViewFormActivity) })
        // The web view gets the loading indicator and this activity as its listener, which is what
        // drives onLoadingStateChanged.
        webviewView.webview!!.setLoadingView(webviewView.loadingView)
        webviewView.webview!!.setLoadingListener(this)
        // For productName Chair and colorName Red, the title reads "Chair - Red".
        webviewView.title!!.setText(StringBuilder(parameters!!.productName).append(" - ").append(parameters!!.colorName))
        // No refreshButtons call happens here, so the buttons keep their layout text until the
        // first loading change or click.
        reloadContent()
    }

    override fun onDestroy() {
        // Detaching before super means later success or failure callbacks see isAttached false and
        // skip the button updates.
        webviewView.detach()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Outside taps, Cancel and Finish all close through here, so every exit gets the same fade
        // transition.
        super.onBackPressed()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    companion object {

        private const val PARAMETERS_KEY = "WebFormParametersKey"

        /**
         * The fade pair here matches the one onBackPressed uses when the popup closes.
         */
        fun start(parent: Activity, urlParameters: QuoteController.WebFormParameters) {
            val start = Intent(parent, WebViewFormActivity::class.java)
            start.putExtra(PARAMETERS_KEY, urlParameters)
            parent.startActivity(start)
            parent.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }

        /**
         * In FAILURE the main button means Retry: it reloads and shows IDLE buttons. In IDLE
         * (Cancel) and SUCCESS (Finish) it closes the popup.
         */
        private fun onPositiveButtonClicked(activity: WebViewFormActivity) {
            when (activity.state) {
                WebViewFormActivity.WebviewDialogState.FAILURE -> {
                    activity.reloadContent()
                    activity.refreshButtons(WebViewFormActivity.WebviewDialogState.IDLE)
                }
                else -> activity.onBackPressed()
            }
        }

        private fun onNegativeButtonClicked(activity: WebViewFormActivity) {
            activity.onBackPressed()
        }

        /**
         * Runs when the web view reaches the success URL. The event is tracked even after detach,
         * but the buttons change only while attached.
         */
        private fun setSuccess(activity: WebViewFormActivity) {
            Analytics.trackEvent(AnalyticsEvent.EventType.SEND_WEB_FORM)
            if (activity.webviewView.isAttached) {
                activity.refreshButtons(WebViewFormActivity.WebviewDialogState.SUCCESS)
            }
        }

        private fun setFailureWithRetry(activity: WebViewFormActivity) {
            if (activity.webviewView.isAttached) {
                activity.refreshButtons(WebViewFormActivity.WebviewDialogState.FAILURE)
            }
        }
    }

    /**
     * The override keys are URLs taken from resources, and each runnable captures this activity.
     * The main URL M and urlParameters P are joined as MP, with no separator added.
     */
    private fun reloadContent() {
        state = WebviewDialogState.IDLE
        val urlOverrides = Maps.newHashMap<String, Optional<Runnable>>()
        urlOverrides.put(getString(R.string.sender_webview_success_url),
                Optional.of<Runnable>(Runnable { setSuccess(this@WebViewFormActivity) }))
        urlOverrides.put(getString(R.string.sender_webview_failure_url),
                Optional.of<Runnable>(Runnable { setFailureWithRetry(this@WebViewFormActivity) }))
        webviewView.webview!!.loadUrlWithOverrides(
                getString(R.string.sender_webview_main_url) + parameters!!.urlParameters, urlOverrides)
    }

    /**
     * Maps the given state to both buttons' labels, enabled flags and animations. An absent label
     * fades that button out.
     */
    private fun refreshButtons(state: WebviewDialogState) {
        if (!webviewView.isAttached) {
            // Window no longer valid.
            return
        }
        // The state is stored only after the attach check, so a detached popup keeps its previous
        // state.
        this.state = state
        var mainText: Optional<String>
        var secondaryText: Optional<String>
        var mainEnabled: Boolean
        var secondaryEnabled: Boolean
        when (this.state) {
            WebViewFormActivity.WebviewDialogState.IDLE -> {
                mainText = Optional.of<String>(getString(android.R.string.cancel))
                secondaryText = Optional.absent<String>()
                mainEnabled = true
                secondaryEnabled = false
            }
            WebViewFormActivity.WebviewDialogState.FAILURE -> {
                mainText = Optional.of<String>(getString(R.string.retry))
                secondaryText = Optional.of<String>(getString(android.R.string.cancel))
                // Retry and Finish stay disabled while a page is loading. For example, FAILURE
                // during a load shows Retry disabled and Cancel enabled.
                mainEnabled = !webviewView.webview!!.isLoading
                secondaryEnabled = true
            }
            WebViewFormActivity.WebviewDialogState.SUCCESS -> {
                mainText = Optional.of<String>(getString(R.string.finish))
                secondaryText = Optional.absent<String>()
                mainEnabled = !webviewView.webview!!.isLoading
                secondaryEnabled = false
            }
            else -> throw IllegalArgumentException("Unsupported state : " + this.state)
        }
        // orNull turns an absent label into null text, and that button is then faded out below.
        webviewView.mainButton!!.text = mainText.orNull()
        webviewView.mainButton!!.isEnabled = mainEnabled
        AnimationBuilder
                .of(webviewView.mainButton,
                        if (mainText.isPresent) FADE_IN else FADE_OUT)
                .start()
        webviewView.secondaryButton!!.text = secondaryText.orNull()
        webviewView.secondaryButton!!.isEnabled = secondaryEnabled
        AnimationBuilder
                .of(webviewView.secondaryButton,
                        if (secondaryText.isPresent) FADE_IN else FADE_OUT)
                .start()
    }

    /**
     * Re-applying the unchanged state refreshes the isLoading-based enabled flags of Retry and
     * Finish.
     */
    override fun onLoadingStateChanged() {
        // Update buttons.
        refreshButtons(state)
    }
}
